package happy.net;

/** An item gift relayed to the offline server (1057537): the count, in the CountHeader layout. */
class ConferMultiBody extends CountHeader
{
}
