/**
 * Holds a player's id, name and score in public mutable fields.
 */
public class PlayerDetails {
    public String id;
    public String name;
    public int score;

    /**
     * Name comes before id; score starts at zero.
     */
    public PlayerDetails(String name, String id) {
        this.name = name;
        this.id = id;
    }
}
