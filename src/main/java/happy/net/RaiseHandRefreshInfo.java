package happy.net;

/** The debate refresh packet (17928788), read as the VoiceRefreshInfo that the room shows. */
class RaiseHandRefreshInfo extends VoiceRefreshInfo
{
}
