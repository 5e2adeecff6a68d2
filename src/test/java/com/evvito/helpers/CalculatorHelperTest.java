/*
 * Calls the three static CalculatorHelper methods with fixed inputs and checks the results:
 * calculate to within 1e-9, and checkString and procesMemoryE by exact string. The cases pin down
 * precedence and percent rules, what happens on unclosed or trailing input, and how each key edits
 * the display.
 */
package com.evvito.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The calculator jobs: evaluating a display, editing it by one key, and rewriting scientific
 * notation. Robolectric runs them because the '%' rewrite logs through android.util.Log.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorHelperTest {

    @Test
    public void calculateEvaluatesTheDisplay() {

        // After + or -, percent is taken of the left operand, so 200+10% is 200 plus 20, giving
        // 220. After x it is a plain fraction: 50x0.1 = 5, and 5x-0.1 = -0.5.
        assertEquals(220, CalculatorHelper.calculate("200+10%"), 1e-9);
        assertEquals(5, CalculatorHelper.calculate("50x10%"), 1e-9);
        assertEquals(-0.5, CalculatorHelper.calculate("5x-10%"), 1e-9);
        // Inside brackets, percent is taken of the whole sum on its left: 1+200 is 201, 10% of
        // that adds 20.1, and the result is 221.1.
        assertEquals(221.1, CalculatorHelper.calculate("(1+200+10%)"), 1e-9);
        // Powers group right to left, so 3^2 is 9 and then 2^9 = 512. A leading minus applies
        // after the power, so -2^2 is -4.
        assertEquals(512, CalculatorHelper.calculate("2^3^2"), 1e-9);
        assertEquals(-4, CalculatorHelper.calculate("-2^2"), 1e-9);
        assertEquals(7, CalculatorHelper.calculate("sqrt4+5"), 1e-9);
        // Sine takes degrees, so sin90 is 1.
        assertEquals(1, CalculatorHelper.calculate("sin90"), 1e-9);
        assertEquals(2.5, CalculatorHelper.calculate("(2+3)÷2"), 1e-9);
        // An unclosed bracket or a trailing operator is dropped rather than failing, and an empty
        // display gives 0.
        assertEquals(5, CalculatorHelper.calculate("(2+3"), 1e-9);
        assertEquals(5, CalculatorHelper.calculate("5x-"), 1e-9);
        assertEquals(0, CalculatorHelper.calculate(""), 1e-9);
    }

    @Test
    public void calculateGivesNaNForMalformedInput() {

        // A stray closing bracket, a second decimal point or an unknown word yields NaN rather
        // than an exception.
        assertTrue(Double.isNaN(CalculatorHelper.calculate("2)")));
        assertTrue(Double.isNaN(CalculatorHelper.calculate("1.2.3")));
        assertTrue(Double.isNaN(CalculatorHelper.calculate("foo3")));
    }

    @Test
    public void checkStringAppliesTheKeyRules() {

        // digits
        assertEquals("(2)x3", CalculatorHelper.checkString("(2)", '3'));
        // A lone 0 after an operator is replaced rather than extended, and a digit after ')' first
        // gets an x, as (2)x3 shows.
        assertEquals("5+7", CalculatorHelper.checkString("5+0", '7'));
        assertEquals("105", CalculatorHelper.checkString("10", '5'));
        // operators
        assertEquals("(-", CalculatorHelper.checkString("(", '-'));
        assertEquals("(", CalculatorHelper.checkString("(", '+'));
        // A new operator replaces the trailing one, here both x and -. The minus is the exception:
        // after x it is added to start a negative number, and after '(' only a minus is kept.
        assertEquals("5+", CalculatorHelper.checkString("5x-", '+'));
        assertEquals("(", CalculatorHelper.checkString("(-", 'x'));
        assertEquals("5x-", CalculatorHelper.checkString("5x", '-'));
        assertEquals("5x", CalculatorHelper.checkString("5+", 'x'));
        // brackets
        assertEquals("(", CalculatorHelper.checkString("0", '('));
        // An opening bracket after a number gets an x, and one typed on a lone 0 replaces it.
        assertEquals("2x(", CalculatorHelper.checkString("2", '('));
        // A ')' with no open bracket wraps the whole display, while after a lone '+' the display
        // becomes empty.
        assertEquals("(2+3)", CalculatorHelper.checkString("2+3", ')'));
        assertEquals("(2+3)", CalculatorHelper.checkString("(2+3", ')'));
        assertEquals("", CalculatorHelper.checkString("+", ')'));
        // sign, decimal point, percent
        assertEquals("5+-3", CalculatorHelper.checkString("5+3", 'p'));
        assertEquals("5+3", CalculatorHelper.checkString("5+-3", 'p'));
        assertEquals("3", CalculatorHelper.checkString("-3", 'p'));
        assertEquals("", CalculatorHelper.checkString("-", 'p'));
        // A second decimal point in one number is ignored, and a point with no digit before it
        // gets a leading 0.
        assertEquals("1.5", CalculatorHelper.checkString("1.5", '.'));
        assertEquals("5+0.", CalculatorHelper.checkString("5+", '.'));
        assertEquals("(2)x0.", CalculatorHelper.checkString("(2)", '.'));
        assertEquals("5%", CalculatorHelper.checkString("5", '%'));
        // Percent needs a number before it, so after an operator it is ignored.
        assertEquals("5+", CalculatorHelper.checkString("5+", '%'));
        // empty display
        assertEquals("0.", CalculatorHelper.checkString("", '.'));
        assertEquals("-", CalculatorHelper.checkString("", 'p'));
    }

    @Test
    public void procesMemoryETurnsScientificNotationIntoCalculatorSyntax() {

        // E becomes multiplication or division by a power of ten, bracketed so it evaluates as one
        // unit, and input without E comes back unchanged.
        assertEquals("(1.5x1000)", CalculatorHelper.procesMemoryE("1.5E3"));
        assertEquals("(2÷1000)", CalculatorHelper.procesMemoryE("2E-3"));
        assertEquals("5", CalculatorHelper.procesMemoryE("5"));
    }
}
