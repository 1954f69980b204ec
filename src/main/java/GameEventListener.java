/**
 * 事件监听器
 */
public interface GameEventListener {
    boolean isFinished();

    boolean isReady();

    void onKeyPressed(int key);

    void onKeyReleased(int key);

    void showText(String text);

    void showAlert(String text);

    void refresh();
}
