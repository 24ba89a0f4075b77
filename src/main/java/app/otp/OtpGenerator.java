/*
 * Produces a six-character code from CodeUtils.generate, taking the sequence number from the clock
 * when zero is passed and left-padding short results with zeros.
 */
package app.otp;

import app.util.CodeUtils;

public class OtpGenerator {
    /**
     * 产生OTP验证码
     * @param seed
     * @param sequenceNumber
     * @param startDate
     * @param currentTime
     */
    public String generateCode(String seed, long sequenceNumber, String startDate, Long currentTime) {
        String verifyCode = "";

        if (sequenceNumber < 0) {
            return "";
        }
        // Zero means the sequence is derived from the milliseconds elapsed since currentTime;
        // negative values have already returned an empty code.
        if (sequenceNumber == 0) {
            long t = System.currentTimeMillis();
            // 注意这里时间减前的系统与算法时间点之间的毫秒差值
            sequenceNumber = t - currentTime;
        }

        try {
            verifyCode = CodeUtils.generate(sequenceNumber, seed, startDate);

            // For example "4271" gets gap 2 and becomes "004271".
            if(verifyCode.length() < 6) {
                StringBuffer sbr = new StringBuffer();
                int gap = 6 - verifyCode.length();
                for (int i = 0; i < gap; i++) {
                    sbr.append("0");
                }

                verifyCode = sbr.append(verifyCode).toString();
            }
        } catch (Exception e) {
        }

        return verifyCode;
    }

}
