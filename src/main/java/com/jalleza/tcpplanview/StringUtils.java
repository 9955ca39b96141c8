package com.jalleza.tcpplanview;

import java.nio.charset.Charset;

public class StringUtils {
    static boolean isHex(char character) {
        boolean result = false;

        // Character.isDigit also accepts non-ASCII decimal digits, and Character.digit maps those
        // to their values as well.
        if (Character.isDigit(character)) result = true;
        else {
            switch (Character.toLowerCase(character)) {
                case 'a':
                case 'b':
                case 'c':
                case 'd':
                case 'e':
                case 'f':
                    result = true;
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * Non-hex input yields 0, which cannot be told apart from '0'.
     */
    static int hex2Int(char hexCharacter) {
        int result = 0;

        if (isHex(hexCharacter)) {
            result = Character.digit(hexCharacter, 16);
        }

        return result;
    }

    /**
     * Examples: "A3" at 0 gives 0xA3 (-93 as a byte). "F" as the last character gives 0x0F. "AZ"
     * gives 0, as does a position at or past the end.
     */
    static byte hex2Byte(String inputStr, int charPosStart) {
        byte result = 0;

        // if 2 characters are available, both must be hex to produce a value - alternatively,
        // there could be only 1 character available, which is used on its own if it is hex

        if (inputStr != null && charPosStart < inputStr.length()) {
            char ch1 = inputStr.charAt(charPosStart);
            if (isHex(ch1)) {
                byte firstDigit = (byte) (Character.digit(ch1, 16));

                if (charPosStart + 1 < inputStr.length()) {
                    char ch2 = inputStr.charAt(charPosStart + 1);
                    if (isHex(ch2)) {
                        // The shift is done in int and then cast down, so "FF" gives 255, stored
                        // as -1.
                        result = (byte) ((firstDigit << 4) + Character.digit(ch2, 16));
                    }
                } else {
                    result = firstDigit;
                }
            }
        }

        return result;
    }

    /**
     * The sign-extending >> is masked to the low nibble, so -1 becomes "ff". Output is always two
     * lowercase digits.
     */
    static String byteToHex(byte convertMe) {
        char[] hexChars = {Character.forDigit((convertMe >> 4) & 0xf, 16)
                , Character.forDigit(convertMe & 0xf, 16)};

        return new String(hexChars);
    }

    /**
     * attempt to find the passed in string at the end of the buffer and trim the buffer if necessary
     *
     * @param sbuf
     * @param trailingStr
     * @return boolean indicating if buffer has been trimmed at the end
     */
    static boolean trimLastChars(StringBuffer sbuf, String trailingStr) {
        boolean result = false;

        int bufLen = sbuf.length();
        int trailingLen = trailingStr.length();

        if (bufLen >= trailingLen) {
            result = true;
            // Compares the tail of the buffer against trailingStr, e.g. "abc;" with ";" becomes
            // "abc". An empty trailingStr matches, deletes nothing and returns true.
            for (int i = 0; i < trailingLen && result == true; i++) {
                if (sbuf.charAt((bufLen - (trailingLen - i))) != trailingStr.charAt(i)) result = false;
            }
        }

        if (result == true) {
            sbuf.delete(bufLen - trailingLen, bufLen);
        }

        return result;
    }

    static int getNumLinesInString(String inputStr) {
        int result = 0;
        if (inputStr != null) {
            if (inputStr.length() > 0) {
                // "\r\n" is listed first so CRLF counts as one break. split drops trailing empty
                // strings, so "a\nb\n" gives 2 and "\n" gives 0.
                String[] allLines = inputStr.split("\r\n|\r|\n");
                result = allLines.length;
            }
        }
        return result;
    }

    static String bytesToString(byte[] inputVal, int numBytes, boolean generateHexStr) {
        return bytesToString(inputVal, 0, numBytes, generateHexStr);
    }

    /**
     * Returns null for null input, numBytes of 0 or less, or a negative offset.
     */
    static String bytesToString(byte[] inputVal, int startOffset, int numBytes, boolean generateHexStr) {
        String result = null;
        if (inputVal != null && numBytes > 0 && startOffset >= 0) {
            if (generateHexStr == true) {
                StringBuffer sbuf = new StringBuffer();
                int currPos = startOffset;

                // Example: {0x0A, 0xFF} from offset 0 gives "0a ff". numBytes counts from
                // startOffset, as in the text branch below.
                while (currPos < startOffset + numBytes) {
                    if (currPos > startOffset) sbuf.append(" ");   // separate bytes with space
                    sbuf.append(byteToHex(inputVal[currPos]));
                    currPos++;
                }
                result = sbuf.toString();
            } else {
                // Copies numBytes starting at startOffset, and arraycopy throws if that range runs
                // past inputVal. Decoding uses the platform default charset, while stringToBytes
                // encodes UTF-8.
                if (startOffset > 0 || inputVal.length != numBytes) {
                    byte[] element = new byte[numBytes];
                    System.arraycopy(inputVal, startOffset, element, 0, numBytes);
                    result = new String(element, Charset.defaultCharset());
                } else {
                    result = new String(inputVal, Charset.defaultCharset());
                }
            }
        }
        return result;
    }

    static byte[] stringToBytes(String inputVal, boolean isHexStr) {
        byte[] result = null;
        if (inputVal != null && inputVal.length() > 0) {
            if (isHexStr == true) {
                // Example: "abc" gives 2 bytes, 0xab then 0x0c. A pair containing a non-hex
                // character gives 0.
                int numBytes = inputVal.length() / 2;
                if ((inputVal.length() % 2) == 1) numBytes++; // odd length: last byte comes from a single character
                result = new byte[numBytes];

                int currCharacter = 0;
                for (int currByte = 0; currByte < numBytes; currByte++) {
                    result[currByte] = hex2Byte(inputVal, currCharacter);
                    currCharacter += 2;
                }
            } else {
                // If encoding throws, the exception is swallowed and result stays null.
                try {
                    result = inputVal.getBytes("UTF-8");
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    static boolean isIPv4Address(String inputVal) {
        boolean result = true;
        int currPos = 0;
        int dotsInRow = 0;
        int numDotsFound = 0;
        int numDigitsFound = 0;
        int strLength = 0;

        // a port or IPv6 part could follow this address... If we find ':', check that 3 dots
        // were found before it and ignore the rest

        if (inputVal != null) strLength = inputVal.length();
        if (strLength == 0) result = false;

        while (result == true && currPos < strLength) {
            if (inputVal.charAt(currPos) == '.') {
                if (dotsInRow > 0 || numDigitsFound == 0) {
                    result = false;
                    break;
                }
                dotsInRow++;
                numDotsFound++;
                numDigitsFound = 0;
            } else if (inputVal.charAt(currPos) == ':') {
                // A colon seen before the third dot fails.
                if (numDotsFound != 3) result = false;
                break;  // we'll simply ignore the rest
            } else if (Character.isDigit(inputVal.charAt(currPos))) {
                numDigitsFound++;
                if (numDigitsFound > 3) {
                    result = false;
                    break;
                }
                dotsInRow = 0;
            } else {
                result = false;
                break;
            }
            currPos++;
        }

        // an IPv4 address needs exactly 3 dots, and digits after the last one
        if (numDotsFound != 3 || numDigitsFound == 0) result = false;

        return result;
    }

    /**
     * Allows groups of at most 4 hex digits and 2 to 7 colons. A ']' or '/' ends the scan, so
     * "[fe80::1]:80" and "fe80::1/64" pass.
     */
    static boolean isIPv6Address(String inputVal) {
        boolean result = true;
        int currPos = 0;
        int currDigitsFound = 0;
        int currColonsFound = 0;
        int strLength = 0;
        boolean isUnderBrackets = false;

        if (inputVal != null) strLength = inputVal.length();
        else result = false;

        while (result == true && currPos < strLength) {
            if (inputVal.charAt(currPos) == '[') {
                if (isUnderBrackets == false) isUnderBrackets = true;
                else {
                    result = false;
                    break;
                }
            } else if (inputVal.charAt(currPos) == ']') {
                if (isUnderBrackets == true) isUnderBrackets = false;
                else {
                    result = false;
                    break;
                }
                break;  // we'll simply ignore the rest
            } else if (inputVal.charAt(currPos) == ':') {
                // A colon as the first character fails.
                if (currDigitsFound == 0 && currColonsFound == 0) {
                    result = false;
                    break;
                }
                currColonsFound++;
                if (currColonsFound > 7) {
                    result = false;
                    break;
                }
                currDigitsFound = 0;
            } else if (isHex(inputVal.charAt(currPos))) {
                currDigitsFound++;
                if (currDigitsFound > 4) {
                    result = false;
                    break;
                }
            } else if (inputVal.charAt(currPos) == '/') {
                break;  // we'll simply ignore the rest
            } else {
                result = false;
                break;
            }
            currPos++;
        }

        // an IPv6 address has at least two colons, "abc" or "" is none
        if (currColonsFound < 2) result = false;

        return result;
    }

    /**
     * Replaces every literal occurrence. A null allStr gives null, and a null oldStr or newStr
     * returns allStr unchanged.
     */
    static String substituteString(String allStr, String oldStr, String newStr) {
        String result = null;

        if (allStr != null) {
            if (oldStr != null && newStr != null) {
                result = allStr.replace(oldStr, newStr);
            } else result = allStr;
        }

        return result;
    }
}
