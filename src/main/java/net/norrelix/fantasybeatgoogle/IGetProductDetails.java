package net.norrelix.fantasybeatgoogle;

/**
 * 
 * アプリ・ゲーム内アイテムの情報を取得する
 *
 */
public interface IGetProductDetails extends IFBIAPHandler {
	/**
	 * 
	 * アイテム毎の処理直前に呼び出される
	 * 
	 */
	public void onStart();
	
	/**
	 * 
	 * 取得するアイテムの数を返す
	 * 
	 */
	public int getCount();
	
	/**
	 * 
	 * 指定インデックスのアイテムIDを返す
	 * 
	 * @param index	アイテムのインデックス
	 * @return		アイテムのID
	 * 
	 */
	public String getProductId(int index);
	
	/**
	 * 
	 * アイテム情報取得
	 * 
	 * @param productId		アイテムの ID
	 * @param title			アイテムのタイトル
	 * @param description	アイテムの説明
	 * @param price			このアイテムの価格（書式設定済み）
	 * @param priceValue	価格を数値として表す数値文字列
	 * @param currency		通貨を表す 3 文字の Unicode 文字
	 * @param type			アプリ内アイテムの種類 ("inapp" または "subs")
	 * 
	 */
	public void onData(String productId, String title, String description, String price, String priceValue, String currency, String type);
	
	/**
	 * 
	 * 一連のアイテム処理完了
	 * 
	 */
	public void onEnd();
}
