package com.lordatra.smi.net;

public final class StringDecoder {
	private static char[] table = new char[] {};
	private static char dim = '\b';

	/**
	 * Looks up a decoded constant string by its code.
	 * 
	 * @param code
	 *            corresponding string code
	 * @return the readable string representation
	 */
	public static String lookup(final int code) {
		switch (code) {
			case 1:
				return decrypt("", (byte) 50).intern();
			case 2:
				return decrypt("", (byte) 51).intern();
			case 3:
				return decrypt("", (byte) 2).intern();
			case 4:
				return decrypt("", (byte) 100).intern();
			case 5:
				return decrypt("", (byte) 0).intern();
			case 6:
				return decrypt("", (byte) 0).intern();
			case 7:
				return decrypt("", (byte) 84).intern();
			case 8:
				return decrypt("", (byte) 20).intern();
			case 9:
				return decrypt("", (byte) 8).intern();
			default:
				return decrypt("", (byte) 50).intern();
		}
	}

	/*
	 * Digraph substitution over the character table: equal pairs are shifted
	 * by the key, otherwise each pair is mapped by its row and column in the
	 * table.
	 */
	private static String decrypt(final String input, final byte key) {
		char[] msg = input.toCharArray();
		char[] res = new char[16];

		for (int row = 0; row < 16; row += 2) {
			char x = msg[row];
			char y = msg[row + 1];

			if (x == y) {
				res[row] = (char) (x - key);
				res[row + 1] = (char) (y - key);
				continue;
			}

			int row1 = x / dim;
			int col1 = x % dim;
			int row2 = y / dim;
			int col2 = y % dim;
			if (col1 == col2) {
				int i1 = (row1 + dim - 1) % dim;
				int i2 = (row2 + dim - 1) % dim;
				res[row] = table[i1 * dim + col1];
				res[row + 1] = table[i2 * dim + col2];
			} else if (row1 == row2) {
				int j1 = (col1 + dim - 1) % dim;
				int j2 = (col2 + dim - 1) % dim;
				res[row] = table[row1 * dim + j1];
				res[row + 1] = table[row2 * dim + j2];
			} else {
				res[row] = table[row1 * dim + col2];
				res[row + 1] = table[row2 * dim + col1];
			}
		}
		return new String(res);
	}
}
