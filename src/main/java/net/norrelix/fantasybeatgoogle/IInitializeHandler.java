package net.norrelix.fantasybeatgoogle;

/**
 * 初期化完了のコールバックハンドラ
 *
 */
public interface IInitializeHandler {
	/**
	 * 初期化完了より呼び出される
	 * 
	 * @param result 初期化完了かエラーコード
	 */
	public void onInitialized(int result);
}
