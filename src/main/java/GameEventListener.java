/**
 * 事件监听器
 */
public interface GameEventListener {
    boolean hasSound();

    boolean hasVibration();

    /**
     * GameLevel plays its sounds through GameMain.instance.play, not through this interface.
     */
    void playSound(int index);

    void vibrate(int duration);

    void showLeftLabel(String text);

    void showRightLabel(String text);

    void stopSound();
}
