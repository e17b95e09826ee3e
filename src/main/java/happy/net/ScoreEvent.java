package happy.net;

/** A score notice that the room shows in its chat list. */
public class ScoreEvent extends ChatEvent
{
}
