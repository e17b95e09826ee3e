/*
 * Orders VoiceInfo items by the integer value of their index, smallest first; every compared
 * element must be a VoiceInfo, or the cast fails.
 */
package happy.view;

import java.util.Comparator;

import happy.model.VoiceInfo;

/**
 * <p/>
 * Description: 比较并排序数据源
 * </p>
 */
class IndexComparator implements Comparator
{
	final ChatAdapter adapter;

	IndexComparator(ChatAdapter adapter)
	{
		this.adapter = adapter;
	}

	/**
	 * <p/>
	 * Description: 数据源比较方法，通过序列号来实现
	 * </p>
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object lhs, Object rhs)
	{
		// Stays 0 when no branch matches, so equal indexes compare as equal; indexes 3 and 7 give
		// -1.
		int iReturn = 0;
		VoiceInfo s1 = (VoiceInfo) lhs;
		VoiceInfo s2 = (VoiceInfo) rhs;
		if (Integer.valueOf(s1.index) < Integer.valueOf(s2.index))
		{
			iReturn = -1;
		}
		else if (Integer.valueOf(s1.index) == Integer.valueOf(s2.index))
		{
			iReturn = 0;
		}
		else if (Integer.valueOf(s1.index) > Integer.valueOf(s2.index))
		{
			iReturn = 1;
		}
		return iReturn;
	}
}
