/*
 * Extends Properties with a line-based loader that decodes the stream with a caller-chosen
 * charset, and makes load(InputStream) use it with UTF-8. loadLines joins continuation lines,
 * skips comments and blank lines, splits each key from its value, and passes both through unescape
 * before storing them with put.
 */
package app.resource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Read properties with valid unicode encode
 *
 */
public class UnicodeProperties extends Properties {
    /**
     * These characters end a key. A backslash before one of them keeps it inside the key.
     */
    public String SEPARATORS = "=: \t\r\n\f";

    /**
     * An extended implementation for reading properties lines
     * @param inputStream
     * @param charsetName
     * @throws IOException
     */
    public synchronized void loadLines(InputStream inputStream, String charsetName) throws IOException {
        // The reader is not closed here, so the caller keeps ownership of inputStream.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charsetName));
        String line;

        while ((line = bufferedReader.readLine()) != null) {
            if (line.length() > 0) {
                // Find start of key
                int len = line.length();
                int keyStart;
                char firstChar = line.charAt(0);
                // Only a marker in the very first column makes a comment line. An indented # line
                // is parsed as a key.
                if (firstChar == '#' || firstChar == '!') {
                    continue;
                }

                while (true) {
                    int index = len - 1;
                    // Counts the run of trailing backslashes. For "ab=c\" (len 5), index stops at
                    // 3 and (4-3)%2 is 1, so the line continues. With two trailing backslashes the
                    // count is even and both stay as an escaped backslash.
                    while (index >= 0 && line.charAt(index) == '\\') {
                        index--;
                    }
                    if (((len-1) - index )% 2 == 1) {
                        String nextLine = bufferedReader.readLine();
                        // At end of stream the dangling backslash is simply dropped.
                        if (nextLine == null)
                            nextLine = "";
                        String loppedLine = line.substring(0, len - 1);
                        // Advance beyond whitespace on new line
                        int startIndex=0;
                        while(startIndex < nextLine.length()){
                            char ch = nextLine.charAt(startIndex);
                            if(" \t\r\n\f".indexOf(ch) == -1){
                                break;
                            }
                            startIndex ++;
                        };
                        // The next line's leading whitespace is removed and it replaces the
                        // escaping backslash. The loop repeats while the joined line still ends in
                        // an odd run.
                        nextLine = nextLine.substring(startIndex, nextLine.length());

                        line = loppedLine + nextLine;
                        len = line.length();
                    } else {
                        break;
                    }
                }

                for (keyStart = 0; keyStart < len; keyStart++) {
                    if (" \t\r\n\f".indexOf(line.charAt(keyStart)) == -1) {
                        break;
                    }
                }

                // Blank lines are ignored
                if (keyStart == len) {
                    continue;
                }

                // Find separation between key and value
                int separatorIndex;
                for (separatorIndex = keyStart; separatorIndex < len; separatorIndex++) {
                    char currentChar = line.charAt(separatorIndex);

                    // A backslash skips the character after it, so an escaped separator such as \=
                    // stays in the key. The loop stops at the first unescaped separator or at len.
                    if (currentChar == '\\') {
                        separatorIndex++;
                    } else if (SEPARATORS.indexOf(currentChar) != -1) {
                        break;
                    }
                }

                // Skip over whitespace after key if any
                int valueIndex;
                for (valueIndex = separatorIndex; valueIndex < len; valueIndex++) {
                    if (" \t\r\n\f".indexOf(line.charAt(valueIndex)) == -1) {
                        break;
                    }
                }

                // Skip over one non whitespace key value separator if any
                if (valueIndex < len && "=:".indexOf(line.charAt(valueIndex)) != -1) {
                    valueIndex++;
                }

                // Skip over whitespace after the separator
                while (valueIndex < len && " \t\r\n\f".indexOf(line.charAt(valueIndex)) != -1) {
                    valueIndex++;
                }

                String key = line.substring(keyStart, separatorIndex);
                // A line with no separator, such as "flag", gives key "flag" and an empty value.
                String value = (separatorIndex < len) ? line.substring(valueIndex, len) : "";

                // Hashtable put replaces the value of a duplicate key, so the later line wins. An
                // IllegalArgumentException from unescape aborts loading, and entries stored before
                // it remain.
                put(unescape(key), unescape(value));
            }
        }
    }

    /*
     * Converts encoded &#92;uxxxx to unicode chars and changes special saved chars to their original
     * forms
     */
    public final String unescape(String theString) {
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len);

        for (int x = 0; x < len;) {
            char aChar = theString.charAt(x++);
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                        }
                    }
                    outBuffer.append((char) value);
                } else {
                    if (aChar == 't') {
                        aChar = '\t';
                    } else if (aChar == 'r') {
                        aChar = '\r';
                    } else if (aChar == 'n') {
                        aChar = '\n';
                    } else if (aChar == 'f') {
                        aChar = '\f';
                    }
                    outBuffer.append(aChar);
                }
            } else {
                outBuffer.append(aChar);
            }
        }
        return outBuffer.toString();
    }
    
    /**
     * Only use UTF-8 charset
     * @param inputStream
     * @throws IOException
     */
    @Override
    public void load(InputStream inputStream) throws IOException {
       // Overriding load sends Properties.load(InputStream) callers through loadLines with UTF-8
       // instead of the ISO-8859-1 decoding that Properties.load uses.
       loadLines(inputStream, "UTF-8");
    }

}
