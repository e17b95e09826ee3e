/*
 * Returns numOfChildren offsets across initialValue. With four or more children the ends are
 * included (5 and 100 give 0, 25, 50, 75, 100); with fewer they are excluded (3 and 100 give 25,
 * 50, 75). A count below one gives an empty array.
 */
package happy.view;

public class LinearSpacingStrategy implements
		SpacingStrategy {

	@Override
	public float[] spreadValues(int numOfChildren, float initialValue) {

		float[] result = null;
		if (numOfChildren >= 1) {
			int relativeNumberOfChildren = numOfChildren>=4?numOfChildren-1:numOfChildren + 1;
			result = new float[numOfChildren];
			float margin = initialValue / relativeNumberOfChildren;
			for (int i = 0; i < numOfChildren; i++) {
				result[i] = margin * ((numOfChildren>=4?i:i+1));
			}		
		} else {
			result = new float[0];
		}

		return result;
	}

}
