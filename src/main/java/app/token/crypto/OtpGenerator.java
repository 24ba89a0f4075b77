/*
 * Turns a 32-character hex key and a "yyyy-MM-dd HH:mm:ss" time string into a six-digit one-time
 * password. The time is read in the GMT+8 zone and packed into a 16-byte block: a fixed first
 * byte, then the BCD year, month, day, hour, minute and second, then zeros. The block goes through
 * a key expansion and encryption rounds laid out like AES, working in the static buffers of
 * AesTables, so each call overwrites those shared arrays. Six output bytes are reduced to decimal
 * digits to form the password.
 */
package app.token.crypto;

import app.token.util.TokenException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * otp生成器
 *
 */
public class OtpGenerator {
	
	/**
	 * Both the calendar and the parser use this zone, so the parsed fields match the wall-clock
	 * text no matter what the device zone is.
	 */
	public static final TimeZone gmt8Zone = TimeZone.getTimeZone("GMT+8:00");
	
	/**
	 * 生成OTP
	 * @param key 32位密钥 
	 * @param strTime yyyy-MM-dd HH:mm:ss
	 * @return 6位otp
	 * @throws TokenException
	 */
	public static String generateOtp(String key, String strTime) throws TokenException {
		// Null and empty inputs are rejected before any parsing, each with its own message.
		if (key == null || key.equals(""))
			throw new TokenException("密钥为空！");
		if (strTime == null || strTime.equals(""))
			throw new TokenException("时间为空！");
		// Only the character count is checked here; what a non-hex character does is left to
		// hexToBytes.
		if(key.length()!=32)
			throw new TokenException("密钥长度错误");
			
		byte[] KEY = AesTables.hexToBytes(key);
		// 解析时间
        Calendar date = Calendar.getInstance(gmt8Zone);
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over into the next
        // unit rather than failing; only text that does not fit the pattern raises ParseException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(gmt8Zone);
        try {
			date.setTime(sdf.parse(strTime));
		} catch (ParseException e) {
			throw new TokenException("时间格式错误！", e);
		} 

		// 生成课cryp数组, 数组元素使用BCD编码
		byte[] cryp = new byte[16];
		// Byte 0 holds a fixed value and bytes 1 to 6 hold the time, so two calls in the same
		// second give the same block and the same password.
		cryp[0] = 32;
		// Only the last two digits of the year are kept, for example a year ending in 07 gives 7
		// before BCD encoding.
		cryp[1] = AesTables.toBcdByte(date.get(Calendar.YEAR) % 100);
		// Calendar.MONTH counts from zero, so January, read as 0, is stored as 1.
		cryp[2] = AesTables.toBcdByte(date.get(Calendar.MONTH) + 1);
		cryp[3] = AesTables.toBcdByte(date.get(Calendar.DATE));
		cryp[4] = AesTables.toBcdByte(date.get(Calendar.HOUR_OF_DAY));
		cryp[5] = AesTables.toBcdByte(date.get(Calendar.MINUTE));
		cryp[6] = AesTables.toBcdByte(date.get(Calendar.SECOND));
		cryp[7] = 0;
		cryp[8] = 0;
		cryp[9] = 0;
		cryp[10] = 0;
		cryp[11] = 0;
		cryp[12] = 0;
		cryp[13] = 0;
		cryp[14] = 0;
		cryp[15] = 0;

		// 将密钥赋值给加密算法中的相应缓冲区
		for (int i = 0; i < AesTables.inputBuf.length; i++)
			AesTables.inputBuf[i] = (KEY[i] & 0xff);
				
		int[] outputDataBuf = new int[16];
		int tmp;

		// 初始化密钥扩展数组
		for (int i = 0; i < AesTables.keyExpansion.length; i++)
			AesTables.keyExpansion[i] = 0;

		// 将inputBuf 中前16个字节赋值给keyExpansion，这样就可以进行密钥扩展
		for (int i = 0; i < 4 * AesTables.Nk; i++)
			AesTables.keyExpansion[i] = AesTables.inputBuf[i];

		// 进行密钥扩展
		for (int i = 4; i < 4 * (AesTables.Nr + 1); ++i) {
			// Each new key word starts from the word just before it, four bytes per word in
			// keyExpansion.
			AesTables.wordBuf[0] = AesTables.keyExpansion[(i - 1) * 4 + 0];
			AesTables.wordBuf[1] = AesTables.keyExpansion[(i - 1) * 4 + 1];
			AesTables.wordBuf[2] = AesTables.keyExpansion[(i - 1) * 4 + 2];
			AesTables.wordBuf[3] = AesTables.keyExpansion[(i - 1) * 4 + 3];

			// Every Nk-th word gets the rotate, S-box and round-constant step; the others are only
			// XORed with the word Nk places back.
			if (i % AesTables.Nk == 0) {

				// RotWord
				AesTables.rotWord[0] = AesTables.wordBuf[1];
				// RotWord shifts the four bytes left by one position, so bytes a, b, c, d become
				// b, c, d, a.
				AesTables.rotWord[1] = AesTables.wordBuf[2];
				AesTables.rotWord[2] = AesTables.wordBuf[3];
				AesTables.rotWord[3] = AesTables.wordBuf[0];

				// SubWord
				AesTables.subWord[0] = AesTables.sBox[((AesTables.rotWord[0] >>> 4) * 0x10
						+ (AesTables.rotWord[0] & 0x0F)) & 0xFF];
				// The high nibble times 0x10 plus the low nibble gives back the byte itself, and
				// the 0xFF mask keeps the index inside the 256-entry box.
				AesTables.subWord[1] = AesTables.sBox[((AesTables.rotWord[1] >>> 4) * 0x10
						+ (AesTables.rotWord[1] & 0x0F)) & 0xFF];
				AesTables.subWord[2] = AesTables.sBox[((AesTables.rotWord[2] >>> 4) * 0x10
						+ (AesTables.rotWord[2] & 0x0F)) & 0xFF];
				AesTables.subWord[3] = AesTables.sBox[((AesTables.rotWord[3] >>> 4) * 0x10
						+ (AesTables.rotWord[3] & 0x0F)) & 0xFF];

				// SubWord+rcon
				System.arraycopy(AesTables.subWord, 0, AesTables.wordBuf, 0, 4);
				// The round constant is chosen by i / Nk, with four rcon entries per word.
				AesTables.wordBuf[0] = (AesTables.wordBuf[0]
						^ AesTables.rcon[i / AesTables.Nk * 4 + 0]);
				AesTables.wordBuf[1] = (AesTables.wordBuf[1]
						^ AesTables.rcon[i / AesTables.Nk * 4 + 1]);
				AesTables.wordBuf[2] = (AesTables.wordBuf[2]
						^ AesTables.rcon[i / AesTables.Nk * 4 + 2]);
				AesTables.wordBuf[3] = (AesTables.wordBuf[3]
						^ AesTables.rcon[i / AesTables.Nk * 4 + 3]);

			}

			// The new word is the word Nk places back XORed with wordBuf, masked so that every
			// entry stays a byte from 0 to 255.
			AesTables.keyExpansion[i * 4 + 0] = ((AesTables.keyExpansion[(i - AesTables.Nk)
					* 4 + 0] ^ AesTables.wordBuf[0]) & 0xFF);
			AesTables.keyExpansion[i * 4 + 1] = ((AesTables.wordBuf[1] ^ AesTables.keyExpansion[(i - AesTables.Nk)
					* 4 + 1]) & 0xFF);
			AesTables.keyExpansion[i * 4 + 2] = ((AesTables.keyExpansion[(i - AesTables.Nk)
					* 4 + 2] ^ AesTables.wordBuf[2]) & 0xFF);
			AesTables.keyExpansion[i * 4 + 3] = ((AesTables.keyExpansion[(i - AesTables.Nk)
					* 4 + 3] ^ AesTables.wordBuf[3]) & 0xFF);
		}

		// 切记：要对数组元素进行android有符号变换
		int[] inputDataBuf0 = new int[16];
		// The mask turns signed Java bytes into 0 to 255, for example -1 becomes 255, before they
		// enter the state.
		for (int i = 0; i < cryp.length; i++)
			inputDataBuf0[i] = (cryp[i] & 0xFF);

		// Input byte i goes to row i % 4 and column i / 4, so the state is filled column by
		// column; byte 5 lands in state[1 * 4 + 1].
		for (int i = 0; i < inputDataBuf0.length; i++)
			AesTables.state[i % 4 * 4 + i / 4] = inputDataBuf0[i];

		// 进行加密第一轮
		int round = 0;
		// Round key 0 is applied before the loop, and round Nr is applied after it without the
		// column mix.
		AesTables.addRoundKey(round);

		for (round = 1; round < AesTables.Nr; round++) {

			//--------------start subBytes-----------

			AesTables.subBytes();

			//--------------end subBytes-----------

			//--------------start shiftRows----------

			AesTables.shiftRows();

			//--------------end shiftRows-----------

			//--------------start mixColumns-----------
			int[] temp1 = new int[16];
			// The column mix reads all four rows of a column, so it works from a copy while state
			// is overwritten.
			System.arraycopy(AesTables.state, 0, temp1, 0, 16);

			for (int i = 0; i < 4; i++) {

				// For column i each new row is a GF(2^8) mix of the four old rows with the
				// coefficients 2, 3, 1 and 1, rotated one step per row.
				AesTables.state[0 + i] = (AesTables.gmul2(temp1[0 + i]) ^ AesTables
						.gmul3(temp1[0 + 4 + i]) ^ temp1[0 + 8 + i] ^ temp1[0 + 12 + i]) & 0xff;

				AesTables.state[4 + i] = (temp1[0 + i] ^ AesTables.gmul2(temp1[0 + 4 + i])
						^ AesTables.gmul3(temp1[0 + 8 + i]) ^ temp1[0 + 12 + i]) & 0xff;

				AesTables.state[8 + i] = (temp1[0 + i] ^ temp1[0 + 4 + i]
						^ AesTables.gmul2(temp1[0 + 8 + i]) ^ AesTables
						.gmul3(temp1[0 + 12 + i])) & 0xff;

				AesTables.state[12 + i] = (AesTables.gmul3(temp1[0 + i]) ^ temp1[0 + 4 + i]
						^ temp1[0 + 8 + i] ^ AesTables.gmul2(temp1[0 + 12 + i])) & 0xff;
			}

			//--------------end mixColumns-----------
			AesTables.addRoundKey(round);
		}

		//--------------start subBytes-----------
		AesTables.subBytes();
		//--------------end subBytes-----------

		//--------------start shiftRows-----------

		AesTables.shiftRows();

		//--------------end shiftRows-----------

		AesTables.addRoundKey(AesTables.Nr);

		// 然后根据这里面的情况生成otp
		for (int i = 0; i < outputDataBuf.length; i++)
			outputDataBuf[i] = AesTables.state[i % 4 * 4 + i / 4];

		// Bytes 10 to 15 each give one digit, byte % 10; for example 3, 41, 100, 255, 18, 9 give
		// 310589, and six digits always fit in an int.
		tmp = 0;
		for (int i = 10; i < 16; i++) {
			tmp = tmp * 10 + ((outputDataBuf[i] % 10));
		}
		String result = Integer.toString(tmp);
		// Leading zero digits are lost in tmp, so digits 0, 0, 5, 1, 2, 3 give 5123, which is
		// padded back to "005123".
		if (result.length() != 6) {
			for (int i = result.length(); i < 6; i++) {
				result = "0".concat(result);
			}
		}

		return result;
	}
	
	
}
