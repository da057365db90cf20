package net.norrelix.fantasybeatgoogle;

/**
 * 
 * 商品購入制御
 *
 */
public interface IPurchase extends IFBIAPHandler {
	/**
	 * 
	 * 購入商品IDを返す
	 * 
	 * @return 商品ID
	 */
	public String getProductId();

	/**
	 * 
	 * 購入用のペイロード文字列を返す
	 * 
	 * @return ペイロード用文字列
	 */
	public String getPayload();

	/**
	 * 
	 * 購入完了を通知
	 * 
	 * @param purchaseData　購入完了データ
	 * @param signature 署名
	 * 
	 */
	public void onOK(String purchaseData, String signature);
}
