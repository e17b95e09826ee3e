package happy.model;

/**
 * A gift (prop) from the items XML: index, picname, itemname, itemvalue (its price), unitname,
 * type, sort, luxurious and score, all kept as the text the file holds.
 */
public class GiftItem {
    public String index;
    public String picName;
    public String itemName;
    public String itemValue;
    public String unitName;
    public String type;
    public String sort;
    public String luxurious;
    public String score;
}
