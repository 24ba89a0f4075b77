/*
 * Constants whose value strings name the SQLite database, the key and time-difference tables and
 * their columns, from which KeyDao and the stores build their SQL.
 */
package app.keydb;

public enum DbConfig{
	DATABASE_NAME("DKcode"),
	DATABASE_VASION("1"),
	DATABASE_ID("id"),
	DATABASE_FILTER_SER("serialVersionUID"),
	DEFAULT_ID_NUM("1"),

	KEY_TABLE_NAME("TaoBao_Key_112"),
	KEY_TABLE_NAME2("TaoBao_Time_Dif"),
	KEY_ID("id"),
	KEY_SEED("seed"),
	KEY_TIME("time"),
	KEY_EXPIRED("expired"),
	KEY_SERIAL_ID("sn"),
	KEY_IMEI("imei"),
	KEY_TIMEDIF("time_dif"),
	
	KEY_VERSION_NUM("num"),
	KEY_VERSION_URL("url"),
	KEY_KERSION_MARK("mark");

	public String	value;
	
	private DbConfig(String value) {
		this.value=value;
	}
}
