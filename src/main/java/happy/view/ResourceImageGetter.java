/*
 * Turns an emoticon source into a drawable for Html.fromHtml. The source must be a decimal
 * resource id, since parseInt throws otherwise, and the drawable is sized to its intrinsic width
 * and height. On OutOfMemoryError it requests garbage collection and returns null.
 */
package happy.view;

import android.graphics.drawable.Drawable;
import android.text.Html;

class ResourceImageGetter implements Html.ImageGetter
{
	final MessageAdapter adapter;
	
	ResourceImageGetter(MessageAdapter adapter)
	{
		this.adapter=adapter;
	}
	
	@Override
	public Drawable getDrawable(String source)
	{
		int id = Integer.parseInt(source);
		Drawable emojiDraw = null;
		try
		{
			// 根据资源ID获得Drawable
			emojiDraw = adapter.context.getResources().getDrawable(id);
			emojiDraw.setBounds(0, 0, emojiDraw.getIntrinsicWidth(),
					emojiDraw.getIntrinsicHeight());
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			e.printStackTrace();
		}
		return emojiDraw;
	}

}
