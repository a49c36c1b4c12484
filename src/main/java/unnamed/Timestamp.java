/*
 * Parses fourteen ASCII digits at the start of a buffer into six ints: the year from four digits,
 * each later field from two.
 */
package unnamed;

/**
 * A date and time as 14 ASCII digits, yyyyMMddHHmmss.
 */
public class Timestamp {
    private int[] values = new int[6];

    public void parseBytes(byte[] buf) {
        int pos = 0;
        for (int i = 0; i < values.length; i++) {
            int width = i == 0 ? 4 : 2;
            values[i] = 0;
            for (int j = 0; j < width; j++) {
                // Each byte adds its digit in base 10. A buffer under 14 bytes throws
                // ArrayIndexOutOfBoundsException.
                values[i] = values[i] * 10 + buf[pos++] - '0';
            }
        }
    }

    public int getYear() {
        return values[0];
    }

    public int getMonth() {
        return values[1];
    }

    public int getDay() {
        return values[2];
    }

    public int getHour() {
        return values[3];
    }

    public int getMinute() {
        return values[4];
    }

    public int getSecond() {
        return values[5];
    }
}
