package net.norrelix.fantasybeatgoogle;

/**
 * 
 * 商品履歴を返す
 *
 */
public interface IGetPurchases extends IFBIAPHandler {
	/**
	 * 
	 * 商品毎の処理開始メッセージ
	 * 
	 */
	public void onStart();
	
	/**
	 * 
	 * 購入履歴の呼出を行う
	 * 
	 * @param orderId	Google Play の注文 ID
	 * @param packageApp	商品を購入したアプリケーションのパッケージ名
	 * @param purchaseId	購入した商品の SKU
	 * @param purchaseTime	商品を購入した日時（エポック形式で、ミリ秒単位）
	 * @param purchaseState	商品の購入状態（0 = 購入済み、1 = キャンセル、2 = 返金）
	 * @param developerPayload	デベロッパーが指定した文字列
	 * @param purchaseToken	商品の購入を一意に識別するためのトークン値。
	 * @param signature		商品の購入情報と、購入情報の署名に使用された入力データのハッシュ値。
	 *  
	 */
	public void onData(String orderId, String packageApp, String purchaseId,
			String purchaseTime, String purchaseState, String developerPayload,
			String purchaseToken, String signature);
	
	/**
	 * 
	 * 商品購入完了
	 * 
	 */
	public void onEnd();
}
