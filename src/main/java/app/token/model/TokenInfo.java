/*
 * Holds the fields of one token as strings and offers two derived forms of the seed.
 */
package app.token.model;

import app.url.TextUtils;

/**
 * 令牌信息 
 *
 */
public class TokenInfo {
	
	/** 令牌编号 */  
	public String serialNumber = null;
	
	/** 种子  */
	public String seed = null;
	
	/** 初始化时间 */
	public String initTime = null;
	
	/** 有效期 */
    public String expiredTime; 
	
	/** 动态口令 */
	public Boolean otp = true;
	
	
	public int getSeedAsInt(){
		
		if(seed!=null && !"".equals(seed.trim())){
			try{
			// The dots are stripped in the field itself, and a null, non-numeric or too-large seed
			// yields 0; for example "12.34" becomes 1234.
			seed = seed.replaceAll("\\.", "");
			}catch(Exception ex){};
		}
		
		int result = 0;
		try{
			result = Integer.parseInt(seed);
		}catch (Exception e) {
			
		}
		return result;
	}
	
	
	public String getVersionedSeed(){
		if(seed==null || seed.trim().equals("")){
			return seed;
		}
		return TextUtils.newBuilder("v").append(seed).toString();
		
	}
	
}
