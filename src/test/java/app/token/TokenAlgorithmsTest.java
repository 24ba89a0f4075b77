/*
 * Checks both code generators against the JDK's own AES. Each code must equal six digits of an
 * AES-128 ECB encryption, under SEED, of a 16-byte block built from either the time or the
 * sequence. Two classes share the name OtpGenerator, so the one in app.token.crypto is written out
 * in full.
 */
package app.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import app.otp.OtpGenerator;
import app.token.crypto.AesTables;

public class TokenAlgorithmsTest {

	static final String SEED = "000102030405060708090a0b0c0d0e0f";

	static int[] aes(byte[] block) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AesTables.hexToBytes(SEED), "AES"));
		byte[] out = cipher.doFinal(block);
		int[] bytes = new int[16];
		// The values are stored unsigned, so % 10 in digits gives 0 to 9; a byte of 0xff becomes
		// 255 and yields the digit 5.
		for (int i = 0; i < 16; i++)
			bytes[i] = out[i] & 0xff;
		return bytes;
	}

	static String digits(int[] bytes, int from) {
		StringBuilder code = new StringBuilder();
		for (int i = from; i < from + 6; i++)
			code.append(bytes[i] % 10);
		return code.toString();
	}

	@Test
	public void generateOtpIsAesOfTheTimeBlock() throws Exception {
		// The block is the BCD of 2024-03-05 14:07:09, two decimal digits per byte, followed by
		// nine zero bytes; the code comes from bytes 10 to 15.
		byte[] block = { 0x20, 0x24, 0x03, 0x05, 0x14, 0x07, 0x09, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		assertEquals(digits(aes(block), 10),
				app.token.crypto.OtpGenerator.generateOtp(SEED, "2024-03-05 14:07:09"));
		// Only the minute and second change, to 04 and 07, matching 14:04:07.
		block[5] = 0x04;
		block[6] = 0x07;
		assertEquals(digits(aes(block), 10),
				app.token.crypto.OtpGenerator.generateOtp(SEED, "2024-03-05 14:04:07"));
	}

	@Test
	public void generateCodeIsAesOfTheSequenceBlockInAnyZone() throws Exception {
		long sequence = 0x0605040302L;
		byte[] block = { 0x14, 0x03, (byte) 0xaa, 0x07, 0x03, 0x02, 0x20, 0x24, 0x06, 0x05, 0, 0x04, 0, 0, 0x05,
				(byte) 0xaa };
		String expected = digits(aes(block), 0);
		TimeZone zone = TimeZone.getDefault();
		try {
			for (String id : new String[] { "America/New_York", "Asia/Tokyo" }) {
				TimeZone.setDefault(TimeZone.getTimeZone(id));
				// Getting the same code under two different default zones shows that generateCode
				// does not depend on the default zone.
				assertEquals(expected, new OtpGenerator().generateCode(SEED, sequence, "2024-03-05 14:07:09", 0L));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
		// A negative sequence gives an empty code instead of an exception.
		assertEquals("", new OtpGenerator().generateCode(SEED, -1, "2024-03-05 14:07:09", 0L));
	}

	@Test
	public void generateOtpRefusesBadInput() {
		// new String("") is empty but is not the interned literal. The third entry of each case is
		// the exception message the case expects.
		String[][] cases = { { new String(""), "2024-03-05 14:07:09", "密钥为空！" },
				{ SEED, new String(""), "时间为空！" }, { "0102", "2024-03-05 14:07:09", "密钥长度错误" },
				{ SEED, "2024/03/05", "时间格式错误！" } };
		for (String[] c : cases) {
			try {
				app.token.crypto.OtpGenerator.generateOtp(c[0], c[1]);
				fail(c[2]);
			} catch (Exception e) {
				assertEquals(c[2], e.getMessage());
			}
		}
	}
}
