package ui;

public final class RankRecord {
	public String title;
	public String pictureUrl;
	public String province;
	public String city;
	public String signature;
	public int score;

	public RankRecord() {
		province = "";
		city = "";
		signature = "";
	}
}
