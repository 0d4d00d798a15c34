package unnamed;

/**
 * 用于通知以下事件的接口：
 *  - 成功完成，
 *  - 执行异常。
 **/
public interface ErrorCallback {
	/**
     * 通知观察者工作已成功完成。
     */
	public void onComplete();
	/**
     * 通知观察者执行异常
     */
	public void onError(Throwable e);
}
