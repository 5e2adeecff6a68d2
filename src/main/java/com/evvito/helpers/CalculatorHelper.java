/*
 * Evaluates calculator expressions written with 'x' for multiplication and '÷' for division, and
 * also edits such an expression one key at a time. calculate rewrites every percent sign into
 * plain arithmetic with processPercent, trims dangling operators with prepareString, then runs a
 * recursive-descent parser that returns a double, or NaN for input it cannot read. checkString is
 * the keypad side: given the current expression and one key, it returns the next expression,
 * inserting implicit multiplications, leading zeros and brackets. procesMemoryE turns a number in
 * E notation into an expression the parser accepts. All methods are static and keep no state.
 */
package com.evvito.helpers;

import android.util.Log;

public class CalculatorHelper {

    /**
     * Examples: "200+10%" becomes "((200)+((200)x(10)÷100))" and gives 220; "5+" is trimmed to
     * "5"; "2)" gives NaN because the ')' is left unread.
     */
    public static double calculate(String lastEditString) {

        // Obradi procenat
        final String str = prepareString(processPercent(lastEditString));

        return new Object() {

            // pos is the index of ch in str. ch becomes -1 once pos passes the end, and no branch
            // accepts -1, so parsing stops there.
            int pos = -1, ch;

            void nextChar() {

                ch = (++pos < str.length()) ? str.charAt(pos) : -1;
            }

            // Skips spaces, then consumes the expected character only if it comes next; callers
            // use the boolean to pick a branch.
            boolean eat(int charToEat) {

                while (ch == ' ') nextChar();

                if (ch == charToEat) {

                    nextChar();
                    return true;
                }

                return false;
            }

            double parse() {

                nextChar();
                double x = parseExpression();

                // Any unread input, such as a stray ')' or an unknown symbol, makes the whole
                // result NaN rather than a partial value.
                if (pos < str.length())
                    return Double.NaN;

                return x;
            }

            // Grammar:
            // expression = term | expression `+` term | expression `-` term
            // term = factor | term `*` factor | term `/` factor
            // factor = `+` factor | `-` factor | `(` expression `)`
            //        | number | functionName factor | factor `^` factor

            double parseExpression() {

                double x = parseTerm();

                for (; ; ) {

                    // Looping instead of recursing keeps + and - left-associative: 10-4-3 is
                    // (10-4)-3 = 3.
                    if (eat('+')) x += parseTerm(); // addition
                    else if (eat('-')) x -= parseTerm(); // subtraction
                    else return x;
                }
            }

            double parseTerm() {

                double x = parseFactor();

                for (; ; ) {

                    // 12÷2x3 is (12÷2)x3 = 18. A zero divisor follows double arithmetic, so 1÷0
                    // gives Infinity.
                    if (eat('x')) x *= parseFactor(); // multiplication
                    else if (eat('÷')) x /= parseFactor(); // division
                    else return x;
                }
            }

            double parseFactor() {

                // Signs recurse, so "--3" is 3. The sign applies after any '^' is evaluated, so
                // -2^2 gives -4.
                if (eat('+')) return parseFactor(); // unary plus
                if (eat('-')) return -parseFactor(); // unary minus

                double x;
                int startPos = this.pos;

                if (eat('(')) { // parentheses

                    x = parseExpression();
                    // A missing ')' is tolerated, because eat just returns false: "(2+3" gives 5.
                    eat(')');

                } else if ((ch >= '0' && ch <= '9') || ch == '.') { // numbers

                    while ((ch >= '0' && ch <= '9') || ch == '.') nextChar();
                    try {

                        // The digit run may hold several points; "1.2.3" fails to parse and
                        // returns NaN.
                        x = Double.parseDouble(str.substring(startPos, this.pos));

                    } catch (NumberFormatException e) {

                        return Double.NaN;
                    }

                } else if (ch >= 'a' && ch <= 'z') { // functions

                    while (ch >= 'a' && ch <= 'z') nextChar();

                    String func = str.substring(startPos, this.pos);
                    // The argument is a whole factor, so sqrt16 and sqrt(16) both give 4. Angles
                    // are in degrees, so sin90 gives 1.
                    x = parseFactor();

                    switch (func) {

                        case "sqrt":
                            x = Math.sqrt(x);
                            break;

                        case "sin":
                            x = Math.sin(Math.toRadians(x));
                            break;

                        case "cos":
                            x = Math.cos(Math.toRadians(x));
                            break;

                        case "tan":
                            x = Math.tan(Math.toRadians(x));
                            break;

                        case "proc":
                            // Divides the argument by 100, so proc50 is 0.5.
                            x = x / 100;
                            break;

                        default:
                            // An unknown function name gives NaN.
                            return Double.NaN;
                    }
                } else {

                    return Double.NaN;
                }

                // The exponent is read with parseFactor, which itself checks for '^', so powers
                // group right to left: 2^3^2 is 2^9 = 512.
                if (eat('^')) x = Math.pow(x, parseFactor()); // exponentiation

                return x;
            }
        }.parse();
    }

    /**
     * Returns "0" for null or empty input, and for a lone "-" or "(". Otherwise trailing operators
     * and open brackets are removed one at a time. For example, "5x(-" loses "-", then "(", then
     * "x", giving "5"; if nothing remains, as with "+", the result is "0".
     */
    public static String prepareString(String str) {

        if (str != null && str.length() > 0) {

            if (str.equalsIgnoreCase("-") || str.equalsIgnoreCase("(")) {

                str = "0";
            }

            while (str.length() > 0) {

                char ch = str.charAt(str.length() - 1);

                if (ch == '+' || ch == '-' || ch == 'x' || ch == '÷' || ch == '(') {

                    str = str.substring(0, str.length() - 1);

                } else {

                    break;
                }
            }
        }

        return str == null || str.length() == 0 ? "0" : str;
    }

    /**
     * Rewrites each '%', from the rightmost one leftward, until none is left. The digits before
     * '%' are the percent value b. After '+' or '-', "a+b%" becomes "((a)+((a)x(b)÷100))", so
     * 200+10% is 220. After x or ÷, or when the next operator is x or ÷, b% becomes just
     * "(b÷100)", so 50x10% is 50x(10÷100) = 5.
     */
    private static String processPercent(String str) {

        if (str != null && str.length() > 0) {

            while (str.contains("%")) {

                StringBuilder sb = new StringBuilder();
                String startString, firstString, endString = "";
                int indexOfPercent, iterationsCount;

                Log.d("ProcenatLog", "##############################################################################");

                indexOfPercent = str.lastIndexOf("%");

                char rightIndexChar = '0';
                int rightIndexCharIndex = 0;

                // Records only the operator directly after '%'; '0' means there is none.
                if (indexOfPercent + 1 < str.length()) {

                    char char1 = str.charAt(indexOfPercent + 1);

                    if (char1 == '+' || char1 == '-' || char1 == 'x' || char1 == '÷') {

                        rightIndexChar = char1;
                        rightIndexCharIndex = indexOfPercent + 1;
                    }
                }

                Log.d("ProcenatLog", "Right operation: " + rightIndexChar + " # Right operation position: " + rightIndexCharIndex);

                iterationsCount = 1;
                int countValueIndex = 0;

                // Collects the digits and '.' just left of '%'. They are appended backwards and
                // reversed below.
                for (; indexOfPercent - iterationsCount >= 0; iterationsCount++) {

                    char c = str.charAt(indexOfPercent - iterationsCount);

                    if (c >= '0' && c <= '9' || c == '.') {

                        sb.append(c);
                        // Ends at the value's first digit; it stays 0 if no digit comes before
                        // '%'.
                        countValueIndex = indexOfPercent - iterationsCount;

                    } else {

                        break;
                    }
                }

                String countValueStr = sb.reverse().toString();

                int firstOperationIndex = countValueIndex - 1;

                char firstOperationChar = '0';

                if (firstOperationIndex >= 0) {

                    firstOperationChar = str.charAt(firstOperationIndex);

                    if (firstOperationChar == '+' || firstOperationChar == '-' || firstOperationChar == 'x' || firstOperationChar == '÷') {

                        // A minus after another operation is the sign of the percent value
                        if (firstOperationChar == '-' && firstOperationIndex - 1 >= 0) {

                            char prevOperationChar = str.charAt(firstOperationIndex - 1);

                            if (prevOperationChar == '+' || prevOperationChar == '-' || prevOperationChar == 'x' || prevOperationChar == '÷') {

                                firstOperationChar = prevOperationChar;
                                // Example: in "100+-10%" the value becomes "-10" and the operator
                                // '+', giving ((100)+((100)x(-10)÷100)) = 90.
                                countValueStr = "-" + countValueStr;
                                countValueIndex--;
                                firstOperationIndex--;
                            }
                        }

                    } else {

                        // Anything else before the value, such as '(', means there is no base
                        // operand: firstString stays empty and only the value is rewritten, so
                        // "(10%" becomes "((10÷100)".
                        firstOperationChar = '0';
                        firstOperationIndex = 0;
                    }

                } else {

                    firstOperationIndex = 0;
                }

                sb = new StringBuilder();

                int firstOperationCharIndex = 0;

                // When this operator is + or - and the next one is x or ÷, the percent binds to
                // what follows: "100+10%x2" becomes "100+(10÷100)x2".
                if ((rightIndexChar == 'x' || rightIndexChar == '÷') && (firstOperationChar == '+' || firstOperationChar == '-')) {

                    sb.append("");

                } else if (firstOperationChar == 'x' || firstOperationChar == '÷') {

                    sb.append("");

                } else {

                    int openBracketCount = 0;
                    int closedBracketCount = 0;

                    // Collects the base operand right to left, past balanced bracket groups, up to
                    // the first unmatched '(' or the start of the string. It does not stop at
                    // operators, so "5+200+10%" uses base "5+200" and gives 225.5, while in
                    // "5x(200+10%)" the base is "200".
                    for (int i = 1; firstOperationIndex - i >= 0; i++) {

                        char c = str.charAt(firstOperationIndex - i);

                        if (c == ')') {

                            closedBracketCount++;
                        }

                        if (c == '(') {

                            openBracketCount++;

                            if (openBracketCount > closedBracketCount) {

                                break;
                            }
                        }

                        sb.append(c);
                        // Tracks the leftmost collected character; the start part of the string is
                        // cut there.
                        firstOperationCharIndex = firstOperationIndex - i;
                    }
                }

                firstString = sb.reverse().toString();

                Log.d("ProcenatLog", "First value: " + firstString + " # First value position: " + firstOperationCharIndex);

                if (firstString.length() > 0) {

                    startString = str.substring(0, firstOperationCharIndex);

                } else {

                    // With no base, the cut falls at the value's first digit, so the operator
                    // before it stays in the start part.
                    startString = str.substring(0, countValueIndex);
                }

                Log.d("ProcenatLog", "Start expr: " + startString);

                int endIndex = indexOfPercent + 1;

                // endIndex can equal the length, which gives an empty end part.
                if (endIndex <= str.length()) {

                    endString = str.substring(endIndex, str.length());
                }

                Log.d("ProcenatLog", "End expr: " + endString);

                sb = new StringBuilder();

                if (firstString.length() > 0) {

                    sb.append("((").append(firstString).append(")").append(firstOperationChar).append("((").append(firstString).append(")x(").append(countValueStr).append(")÷100))");

                } else {

                    sb.append("(").append(countValueStr).append("÷100)");
                }

                countValueStr = sb.toString();


                Log.d("ProcenatLog", "Proc expr: " + countValueStr);

                // The replacement contains no '%', so each pass removes exactly one and the loop
                // ends.
                str = startString + countValueStr + endString;

                Log.d("ProcenatLog", "REZULTAT expr: " + str);
            }
        }

        return str;
    }

    /**
     * Expands E notation into a bracketed multiplication or division by a power of ten written in
     * zeros: "1.5E3" becomes "(1.5x1000)" and "2E-4" becomes "(2÷10000)". Any '-' in the exponent
     * is removed and switches to division.
     */
    public static String procesMemoryE(String value) {

        if (value.contains("E")) {

            int n;
            int pos = value.indexOf("E");

            if (pos >= 0) {

                try {

                    StringBuilder sb = new StringBuilder();
                    sb.append("(");
                    sb.append(value.substring(0, pos));
                    String countNum = value.substring(pos + 1, value.length());

                    if (countNum.contains("-")) {

                        countNum = countNum.replace("-", "");
                        sb.append("÷1");

                    } else {

                        sb.append("x1");
                    }

                    n = Integer.valueOf(countNum);

                    // One '0' is appended per unit of the exponent, so E308 writes 308 zeros.
                    for (int i = 0; i < n; i++) {

                        sb.append("0");
                    }

                    sb.append(")");

                    value = sb.toString();

                } catch (IndexOutOfBoundsException ige) {

                    value = "0)";

                } catch (NumberFormatException nfe) {

                    value = "0)";
                }
            }
        }

        return value;
    }

    /**
     * Applies one key to the expression: a digit, one of the four operators, a bracket, '.', '%',
     * or 'p' for the sign. value starts as the input, so a key that is not accepted in the current
     * context returns the expression unchanged, as with x right after '('.
     */
    public static String checkString(String lastNumber, char newNumber) {

        String value = lastNumber;
        StringBuilder sb = new StringBuilder();

        if (lastNumber.length() > 0) {

            char lastChar = lastNumber.charAt(lastNumber.length() - 1);

            if (newNumber >= '0' && newNumber <= '9') {

                switch (lastChar) {

                    case ')':

                        // A digit after ')' or '%' starts a new factor with an explicit x: "(2)"
                        // plus "3" gives "(2)x3".
                        return sb.append(lastNumber).append("x").append(newNumber).toString();

                    case '%':

                        return sb.append(lastNumber).append("x").append(newNumber).toString();

                    case '0':

                        // A lone 0 is replaced rather than extended: "0" plus "7" gives "7" and
                        // "5+0" plus "7" gives "5+7", while "10" plus "7" gives "107".
                        if (lastNumber.length() > 1) {

                            char zeroChar = lastNumber.charAt(lastNumber.length() - 2);

                            if (zeroChar == '+' || zeroChar == '-' || zeroChar == 'x' || zeroChar == '÷' || zeroChar == '(' || zeroChar == ')') {

                                value = lastNumber.substring(0, lastNumber.length() - 1);
                            }

                        } else {

                            value = lastNumber.substring(0, lastNumber.length() - 1);
                        }

                        break;
                }

                value = sb.append(value).append(newNumber).toString();

            } else if (newNumber == '+' || newNumber == '-' || newNumber == 'x' || newNumber == '÷') {

                // After '(' only a minus is accepted, to begin a negative number.
                if (lastChar == '(') {

                    if (newNumber == '-') {

                        value = sb.append(lastNumber).append(newNumber).toString();
                    }

                } else if (lastChar >= '0' && lastChar <= '9') {

                    value = sb.append(lastNumber).append(newNumber).toString();

                } else if (lastChar == '-' || lastChar == '+' || lastChar == 'x' || lastChar == '÷') {

                    if (lastNumber.length() > 1) {

                        char beforeLastChar = lastNumber.charAt(lastNumber.length() - 2);

                        // An operator followed by a minus, as in "5x-", is replaced as a pair:
                        // "5x-" plus "+" gives "5+".
                        if ((beforeLastChar == '-' || beforeLastChar == '+' || beforeLastChar == 'x' || beforeLastChar == '÷') && lastChar == '-') {

                            return sb.append(lastNumber.substring(0, lastNumber.length() - 2)).append(newNumber).toString();
                        }

                        // After "(-", another minus keeps it as it is; any other operator removes
                        // the minus and leaves the '('.
                        if (beforeLastChar == '(') {

                            if (newNumber == '-') {

                                return lastNumber;
                            }

                            return lastNumber.substring(0, lastNumber.length() - 1);
                        }

                        if (beforeLastChar == '-') {

                            if (newNumber == '-') {

                                return lastNumber.substring(0, lastNumber.length() - 1);
                            }

                            return sb.append(lastNumber.substring(0, lastNumber.length() - 2)).append(newNumber).toString();
                        }
                    }

                    // A single trailing operator is replaced by the new one, so "5+" plus "x"
                    // gives "5x". A minus is appended instead, to start a negative operand: "5x"
                    // plus "-" gives "5x-".
                    if (lastChar == '-' && newNumber == '-') {

                        value = sb.append(lastNumber).append(newNumber).toString();

                    } else {

                        if (newNumber == '-') {

                            value = sb.append(lastNumber).append(newNumber).toString();

                        } else {

                            value = sb.append(lastNumber.substring(0, lastNumber.length() - 1)).append(newNumber).toString();
                        }
                    }

                } else {

                    // After ')', '%' or '.', the operator is appended.
                    value = sb.append(lastNumber).append(newNumber).toString();
                }

            } else if (newNumber == '(') {

                // The starting "0" is replaced. After a digit, ')' or '.', an x is inserted: "2"
                // plus "(" gives "2x(".
                if (lastNumber.equalsIgnoreCase("0")) {

                    value = sb.append(newNumber).toString();

                } else if (lastChar >= '0' && lastChar <= '9' || lastChar == ')' || lastChar == '.') {

                    value = sb.append(lastNumber).append("x").append(newNumber).toString();

                } else {

                    value = sb.append(lastNumber).append(newNumber).toString();
                }

            } else if (newNumber == ')') {

                // A trailing operator is dropped before closing; if that empties the string, the
                // empty string is returned.
                if (lastChar == '+' || lastChar == '-' || lastChar == 'x' || lastChar == '÷') {

                    value = lastNumber.substring(0, lastNumber.length() - 1);

                    if (value.length() == 0) {

                        return value;
                    }

                    lastChar = value.charAt(value.length() - 1);
                }

                if (lastChar == '(') {

                    return value;
                }

                int openBracketCount = 0;
                int closedBracketCount = 0;

                for (int i = 0; i < value.length(); i++) {

                    if (value.charAt(i) == '(') {

                        openBracketCount++;

                    } else if (value.charAt(i) == ')') {

                        closedBracketCount++;
                    }
                }

                // With no open bracket, or all of them closed, the whole expression is wrapped:
                // "2+3" plus ")" gives "(2+3)". With one left open, ')' closes it. If more are
                // closed than open, nothing changes.
                if (openBracketCount == 0 || closedBracketCount == openBracketCount) {

                    value = sb.append("(").append(value).append(newNumber).toString();

                } else if (openBracketCount > closedBracketCount) {

                    value = sb.append(value).append(newNumber).toString();
                }

            } else if (newNumber == 'p') {

                // Toggles the sign of the trailing number, scanning back to the nearest operator
                // or bracket. "5+3" gives "5+-3", "5+-3" gives "5+3", "-3" gives "3" and "-" gives "".
                int i = 0;

                for (; i < lastNumber.length(); i++) {

                    char c = lastNumber.charAt(lastNumber.length() - 1 - i);

                    if (c == '-') {

                        if (lastNumber.length() > 0) {

                            if ((lastNumber.length() - 2) - i < 0) {
                                return lastNumber.substring(1, lastNumber.length());
                            }

                            char c1 = lastNumber.charAt(lastNumber.length() - 2 - i);

                            if (c1 == '-' || c1 == '+' || c1 == 'x' || c1 == '÷' || c1 == '(') {

                                return sb.append(lastNumber.substring(0, lastNumber.length() - 1 - i)).append(lastNumber.substring(lastNumber.length() - i, lastNumber.length())).toString();
                            }
                        }

                        // A '-' after a digit or ')' is subtraction, so a sign is inserted after
                        // it: "5-3" gives "5--3".
                        break;

                    } else if (c == '+' || c == 'x' || c == '÷' || c == '(' || c == ')') {

                        break;
                    }
                }

                value = sb.append(lastNumber.substring(0, lastNumber.length() - i)).append("-").append(lastNumber.substring(lastNumber.length() - i, lastNumber.length())).toString();

            } else if (newNumber == '.') {

                // A point is added only if the current number, scanned back to an operator or
                // bracket, has none: "1.5" stays as it is and "12" gives "12.".
                if (lastChar >= '0' && lastChar <= '9') {

                    boolean isDecimalPointPresent = false;

                    for (int i = 0; i < lastNumber.length(); i++) {

                        char c = lastNumber.charAt(lastNumber.length() - 1 - i);

                        if (c == '-' || c == '+' || c == 'x' || c == '÷' || c == '(' || c == ')') {

                            break;

                        } else if (c == '.') {

                            isDecimalPointPresent = true;

                            break;
                        }
                    }

                    if (!isDecimalPointPresent) {

                        value += newNumber;
                    }

                } else if (lastChar == '-' || lastChar == '+' || lastChar == 'x' || lastChar == '÷') {

                    // After an operator the point gets a leading zero, so "5+" gives "5+0."; after
                    // ')' an x is inserted as well. After '(', '%' or '.', the point is ignored.
                    value = sb.append(lastNumber).append("0").append(newNumber).toString();

                } else if (lastChar == ')') {

                    value = sb.append(lastNumber).append("x").append("0").append(newNumber).toString();
                }

            } else if (newNumber == '%') {

                // '%' needs a digit or point before it, so it never follows an operator, a bracket
                // or another '%'.
                if (lastChar != '-' && lastChar != '+' && lastChar != 'x' && lastChar != '÷' && lastChar != '%' && lastChar != '(' && lastChar != ')') {

                    value = sb.append(lastNumber).append(newNumber).toString();
                }
            }

        } else {

            // For an empty expression, '.' starts "0.", 'p' starts a lone minus, and any other key
            // becomes the whole string.
            switch (newNumber) {

                case '.':

                    value = "0.";

                    break;

                case 'p':

                    value = "-";

                    break;

                default:

                    value = sb.append(lastNumber).append(newNumber).toString();

                    break;
            }
        }

        return value;
    }
}
