import java.util.TimerTask;

/**
 * TimerTask for timer running during game.
 * Updates the tiles player holds if it is not the player's turn, and updates
 * player info.
 */
class GameTimerTask extends TimerTask {
    final GamePromptWindow window;

    GameTimerTask(GamePromptWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        // If it isn't the user's turn, update currTurn and letters
        if (!window.main.board.currTurn.equals(window.main.playerId)) {
            window.main.board.getCurrTurn();
            window.main.board.getLettersFromServer();
        }
        // Update player info
        window.main.board.getMembers();
        window.main.board.getPlayerInfo();
    }
}
