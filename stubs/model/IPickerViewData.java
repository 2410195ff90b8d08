// Stand-in for the picker library's model.IPickerViewData (the wheel picker com.yuzhi.wheellib, a
// renamed Android-PickerView 3.x, not served here): an option whose text the picker shows.
package model;

public interface IPickerViewData {

	String getPickerViewText();
}
