/**
 * Holds a game's id, name and member list, compares two records field by field, and prints as the
 * name followed by the id in brackets.
 */
public class GameDetails {
    public String id;
    public String name;
    public String[] members;

    public GameDetails(String id, String name, String[] members) {
        this.id = id;
        this.name = name;
        this.members = members;

    }

    public boolean equals(GameDetails g) {
        // Arrays of different lengths fail before the loop; members are compared in order through
        // Objects.equals, so two nulls count as equal.
        boolean membersEquals = members.length == g.members.length;
        for (int i = 0; membersEquals && i < g.members.length; i++) {
            if (!java.util.Objects.equals(members[i], g.members[i])) {
                membersEquals = false;
                break;
            }
        }
        return membersEquals && g.id.equals(id) && g.name.equals(name);
    }

    @Override
    public String toString() {
        return name + "[" + id + "]";
    }
}
