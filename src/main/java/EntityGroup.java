/**
 * EntityGroup — a set of stage entities that belong together.
 */
public class EntityGroup
{
    /** Slots of GameCanvas.entities that belong to this group. */
    public int[] memberIds;

    public EntityGroup(int[] memberIds)
    {
        this.memberIds = memberIds;
    }
}
