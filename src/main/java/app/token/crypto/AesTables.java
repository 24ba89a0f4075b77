package app.token.crypto;

/**
 * AES-128 tables and the steps of one block, on shared static buffers: state holds the block as
 * row*4 + column, keyExpansion the 44 words of the key schedule one after another.
 */
public class AesTables {

	public static final int Nk = 4;
	public static final int Nr = 10;

	/**
	 * All buffers are static, so only one block can be worked on at a time in the process.
	 */
	public static int[] inputBuf = new int[16];
	/**
	 * 4 bytes per word times 44 words gives 176 ints; round r uses words 4r to 4r+3.
	 */
	public static int[] keyExpansion = new int[4 * 4 * (Nr + 1)];
	public static int[] wordBuf = new int[4];
	public static int[] rotWord = new int[4];
	public static int[] subWord = new int[4];
	public static int[] state = new int[16];

	public static final int[] sBox = new int[256];
	/** The round constant of round r stands at index 4r, the other three bytes of its word are 0. */
	public static final int[] rcon = new int[44];

	static {
		// p walks the field by powers of 3 while q walks it by powers of 1/3, so q is the
		// inverse of p; the affine transform of q gives sBox[p].
		int p = 1, q = 1;
		// 3 generates all 255 nonzero elements, so every sBox[p] but 0 is set once, and the loop
		// stops when p comes back to 1.
		do {
			p = p ^ gmul2(p);
			q ^= q << 1;
			q ^= q << 2;
			q ^= q << 4;
			q &= 0xff;
			if ((q & 0x80) != 0)
				q ^= 0x09;
			// With x >>> 8 folding the bits above 7 back, this XORs q with q rotated left by 1 to
			// 4 bits.
			int x = q ^ (q << 1) ^ (q << 2) ^ (q << 3) ^ (q << 4);
			sBox[p] = (x ^ (x >>> 8) ^ 0x63) & 0xff;
		} while (p != 1);
		// 0 has no inverse and p never reaches it.
		sBox[0] = 0x63;
		// c doubles in the field each round: 01, 02, 04 … 80, 1b, 36 for rounds 1 to 10.
		for (int r = 1, c = 1; r <= Nr; r++, c = gmul2(c))
			rcon[4 * r] = c;
	}

	/** 32 hex digits to 16 bytes. */
	public static byte[] hexToBytes(String hex) {
		// Any even length works. An odd length drops its last digit, and a non-hex pair throws
		// NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	/** 23 gives 0x23. */
	public static byte toBcdByte(int value) {
		// Only 0 to 99 gives two decimal digits; 123 gives 0xC3.
		return (byte) ((value / 10) << 4 | value % 10);
	}

	public static void addRoundKey(int round) {
		// Byte r of key word round*4+c goes to row r, column c: round 1, c 2, r 3 reads index 27.
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++)
				state[r * 4 + c] ^= keyExpansion[(round * 4 + c) * 4 + r];
	}

	public static void subBytes() {
		// & 0xff keeps the index within 0..255 whatever the state holds.
		for (int i = 0; i < 16; i++)
			state[i] = sBox[state[i] & 0xff];
	}

	/** Row r turns r places to the left. */
	public static void shiftRows() {
		// The copy is needed because each row reads cells it overwrites. Row 0 stays as it is; row
		// 1 [a,b,c,d] becomes [b,c,d,a].
		int[] old = state.clone();
		for (int r = 1; r < 4; r++)
			for (int c = 0; c < 4; c++)
				state[r * 4 + c] = old[r * 4 + (c + r) % 4];
	}

	public static int gmul2(int x) {
		// 0x1b reduces the bit shifted out: 0x80 gives 0x1b, 0x57 gives 0xae.
		return ((x << 1) ^ ((x & 0x80) != 0 ? 0x1b : 0)) & 0xff;
	}

	public static int gmul3(int x) {
		// 3x is 2x + x, and addition in the field is XOR.
		return gmul2(x) ^ x;
	}
}
