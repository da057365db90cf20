package net.norrelix.fantasybeatgoogle;

/**
 * Error callbacks shared by every IAP handler interface.
 */
public interface IFBIAPHandler {
	/**
	 * 
	 * 例外が発生したことを通知する
	 * 
	 * @param name		例外(クラス)の名称
	 * @param message	例外の内容
	 * 
	 */
	public void onException(String name, String message);
	
	/**
	 * 
	 * エラーレスポンスが返された
	 * 
	 * @param responseCode	エラーレスポンスコード
	 * 
	 */
	public void onErrorResult(int responseCode);
	
	/**
	 * 
	 * エラーコードが返された
	 * 
	 * @param resultCode	エラー(リザルト)コード
	 * @param responseCode	エラーレスポンスコード
	 * 
	 */
	public void onErrorCode(int resultCode, int responseCode);
}
