package happy.net;

/** The fireworks message that the room's handler shows (1178). */
public class FireworkEvent extends ChatEventG
{
}
