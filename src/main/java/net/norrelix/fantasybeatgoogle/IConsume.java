package net.norrelix.fantasybeatgoogle;

/**
 * 
 * 商品消費
 *
 */
public interface IConsume extends IFBIAPHandler {
	/**
	 * 
	 * 購入トークンを返す
	 * 
	 * @return		購入トークン
	 * 
	 */
	public String getPurchaseToken();
	
	/**
	 * 
	 * 商品消費完了
	 * 
	 */
	public void onOK();
}
