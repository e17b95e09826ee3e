package happy.net;

/** A user entered (576): the same length head as CompressedListHeader, then the user's XML. */
class UserEnterHeader extends CompressedListHeader
{
}
