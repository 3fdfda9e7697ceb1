/*
 * Converts lock patterns between lists of cells and strings of digits 1 to 9, numbered row by row
 * on a 3×3 grid. It also hashes a pattern into SHA-1 bytes. The string and hash forms number cells
 * differently: strings use 1-based digits, while the hash input uses the 0-based index
 * row*3+column.
 */
package vn.bribevik.lib.widget.lockpattern;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import vn.bribevik.lib.widget.lockpattern.LockPatternView.Cell;

public class LockPatternUtils {
	public LockPatternUtils() {
	}
	
//	  1 2 3
//	  4 5 6
//	  7 8 9
	public static List<Cell> stringToPattern(String string) {
		List<Cell> result = new ArrayList<Cell>();
		int v, r, c;
		for (int i = 0; i < string.length(); i++) {
			// Digit 6 gives v = 5, which is row 1, column 2. A non-digit character throws
			// NumberFormatException, and '0' gives v = −1, which is row 0, column −1.
			v = Integer.parseInt(String.valueOf(string.charAt(i))) - 1;
			r = v / 3;
			c = v % 3;
			result.add(Cell.of(r, c));
		}
		return result;
	}

	public static String patternToString(List<Cell> pattern) {
		String rs = "";

		if (pattern == null) {
			return rs;
		}

		final int patternSize = pattern.size();
		Cell cell;

		for (int i = 0; i < patternSize; i++) {
			cell = pattern.get(i);
			// A row or column outside 0 to 2 matches no case and adds no digit, so the string can
			// be shorter than the pattern.
			switch (cell.getRow()) {
			case 0:
				switch (cell.getColumn()) {
				case 0:
					rs += "1";
					break;
				case 1:
					rs += "2";
					break;
				case 2:
					rs = rs + "3";
					break;
				}
				break;
			case 1:
				switch (cell.getColumn()) {
				case 0:
					rs += "4";
					break;
				case 1:
					rs += "5";
					break;
				case 2:
					rs += "6";
					break;
				}
				break;
			case 2:
				switch (cell.getColumn()) {
				case 0:
					rs += "7";
					break;
				case 1:
					rs += "8";
					break;
				case 2:
					rs += "9";
					break;
				}
				break;
			}				
		}

		return rs;
	}

	/**
	 * Hash a pattern with SHA-1.
	 * 
	 * @param pattern
	 *            The pattern.
	 * @return The SHA-1 hash of the pattern, or null if the pattern is null.
	 */
	public static byte[] patternToHash(List<Cell> pattern) {
		byte[] res;
		if (pattern == null) {
			res = null;
		} else {
			final int patternSize = pattern.size();

			res = new byte[patternSize];
			Cell cell;

			for (int i = 0; i < patternSize; i++) {
				cell = pattern.get(i);
				// The cell at row 2, column 1 becomes byte 7, one less than its string digit 8.
				res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
			}

			try {
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				res = md.digest(res);
			} catch (NoSuchAlgorithmException e) {
			}
		}
		return res;
	}
}
