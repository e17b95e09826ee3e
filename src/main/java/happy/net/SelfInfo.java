package happy.net;

/** Own account values (1057113), in the ListHeader layout: values[0] cash, [1] spent, [2] earned. */
class SelfInfo extends ListHeader
{
}
