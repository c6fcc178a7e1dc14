/*
 * Bottom-anchored dialog that shows one of six wheel pickers, chosen by the type given to
 * setPickerData: height, monthly income, birthday, province and city, an option array, or a pick
 * from a caller-supplied list. setPickerData stores the values list and type, then builds the
 * matching wheel view and adds it to the layout container; what each slot of that list means
 * depends on the type. Scroll and change listeners copy the wheel position into public result
 * fields such as height, income, birthday, age, constellation, province and city. The confirm
 * button hands those results to a server update request or to the callback, depending on
 * resultMode and type; only cancel dismisses. For type 6, setDefaultValue must come before
 * setPickerData, because the view reads it while being built.
 */
package com.zenvidor.hongyan.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.mine.bean.CityInfo;
import com.zenvidor.hongyan.android.function.mine.bean.ProvinceInfo;
import com.zenvidor.hongyan.android.function.mine.parser.ProvinceXmlHandler;
import com.zenvidor.hongyan.android.function.mine.request.UpdateUserRequest;
import com.zenvidor.hongyan.android.function.mine.view.wheelview.adapter.ArrayWheelAdapter;
import com.zenvidor.hongyan.android.function.mine.view.wheelview.adapter.NumericWheelAdapter;
import com.zenvidor.hongyan.android.function.mine.view.wheelview.WheelChangedListener;
import com.zenvidor.hongyan.android.function.mine.view.wheelview.WheelScrollListener;
import com.zenvidor.hongyan.android.function.mine.view.wheelview.WheelView;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.network.SecureRequest.ResponseListener;

import java.io.InputStream;
import java.util.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class InfoPickerDialog extends Dialog {

    /**
     * Picker input, read by position. Type 1 holds the current height at 0. Type 2 holds the
     * current income at 0 and the option list at 1. Type 3 holds a yyyy-MM-dd date at 0. Type 4
     * holds the province at 0 and the city at 1. Type 5 holds an option array at 0 and the current
     * option at 1. Type 6 uses the whole list as its options.
     */
    private List<Object> values;
    /**
     * Income options taken from slot 1 of values; only type 2 sets this.
     */
    private List<String> optionList;
    /**
     * Only type 6 reads this, to choose the starting row and the first selectedOption.
     */
    private Object defaultValue;
    /**
     * Type 6 result: the string form of the values entry at the wheel's current row.
     */
    private String selectedOption;
    private WheelView heightWheel;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView incomeWheel;
    private WheelView extraWheel;
    private WheelView optionWheel;
    private TextView cancelView;
    private TextView okView;
    private LinearLayout container;
    private Context context;

    private int pickerType = 1; //1: 身高 2：月收入，3：出生日期，4：地区，5、6: 从list中取值
    private LayoutInflater inflater =null;
    /**
     * Root view returned by createPickerView; types 3 and 4 replace it with their own layouts.
     */
    View currentView = null;

    /**
     * Public results read by callers; the defaults hold until a stored value or a scroll replaces
     * them.
     */
    public String age = null;
    public String birthday = "1996-01-01";
    public String income = "3";
    /**
     * Day 11 of month 11 is below that month's edge day 22, so this selects entry 10 of the
     * constellation array.
     */
    public String constellation = getConstellation(11,11); //天蝎座
    public int height = 170;
    public String province = ResourceUtils.getString2(R.string.str_guangdong);
    public String city = ResourceUtils.getString2(R.string.str_guangzhou);
    private String[] provinceNames;
    /** key - 省 value - 市 */
    private Map<String, String []> cityMap = new HashMap<String, String[]>();
    /**
     * Fallback wheel rows, used when loadProvinceData finds no name matching the stored province
     * or city.
     */
    private int provinceIndex = 4;
    private int cityIndex = 2;
    //1 - 直接更新服务器数据， 2 - 通过回调返回结果
    private int resultMode = 1;
    /**
     * Receives the result for types 5 and 6 and in callback mode; otherwise it is passed to the
     * server update request.
     */
    private ResponseListener callback;

    public InfoPickerDialog(Context context) {
        super(context, R.style.common_picker_dialog);
        this.context = context;

        // The window fills the width at content height with no decor padding and sits at the
        // bottom; the inflater fetched last is what createPickerView uses.
        Window window = getWindow();
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount=0.6f; //设置背景为40%透明度
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.picker_dialog);
        setContentView(R.layout.layout_common_picker);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds the wheel view for a picker type and fills the result fields from values, so confirm
     * works without any scroll. Types 1, 2, 5 and 6 use the single-wheel layout inflated first;
     * types 3 and 4 inflate their own layout and return that. An unknown type returns the plain
     * single-wheel layout.
     */
    private View createPickerView(int type){
        View view;
        view = inflater.inflate(R.layout.wheel_height_picker, null);
        currentView = view;
        switch (type) {
            case 1:
                heightWheel = (WheelView) view.findViewById(R.id.common);
                heightWheel.setBackgroundColor(0xfff3f3f3);
                // Rows run from 150 to 200, so a row index is the height minus 150.
                NumericWheelAdapter numericAdapter = new NumericWheelAdapter(context, 150, 200);
                numericAdapter.setLabel("CM");
                heightWheel.setViewAdapter(numericAdapter);
                heightWheel.setCyclic(true);
                heightWheel.setVisibleItems(7);
                // A missing or "0" height shows row 20, which is 170 and matches the default
                // height field.
                if(values.get(0) == null || values.get(0).equals("0")){
                    heightWheel.setCurrentItem(20);
                }else{
                    // For example, a stored 175 gives row 25, and height becomes 175.
                    heightWheel.setCurrentItem(Integer.valueOf(values.get(0).toString()) - 150);
                    height = Integer.valueOf(values.get(0).toString());
                }

                heightWheel.addScrollingListener(heightWheelListener);
                break;
            case 2: //月收入
                optionList = (ArrayList<String>)values.get(1);
                String [] arr = optionList.toArray(new String[optionList.size()]);
                incomeWheel = (WheelView)currentView.findViewById(R.id.common);
                incomeWheel.setBackgroundColor(0xfff3f3f3);
                ArrayWheelAdapter<String> incomeAdapter = new ArrayWheelAdapter<String>(context, arr);
                incomeWheel.setViewAdapter(incomeAdapter);
                incomeWheel.setCyclic(true);
                incomeWheel.setVisibleItems(7);
                // With no current income the wheel starts at row 3. Otherwise the row whose text
                // equals the current value is selected, and the last match wins.
                if(values.get(0) == null || values.get(0).equals("")){
                    incomeWheel.setCurrentItem(3);
                }else{
                    for(int i = 0; i< optionList.size(); i++){
                        arr[i] = optionList.get(i);
                        if(values.get(0).equals(optionList.get(i))){
                            incomeWheel.setCurrentItem(i);
                            // Income is stored as a 1-based position, so row 0 becomes "1".
                            income =  String.valueOf(i+ 1);
                        }
                    }
                }
                incomeWheel.addScrollingListener(incomeWheelListener);
                break;
            case 3: //出生日期
                //保存入库数据
                Calendar cal = Calendar.getInstance();
                // cal supplies only today's year and month for the first day count; ca holds the
                // stored birthday.
                int curYear = cal.get(Calendar.YEAR); //使用当前年份
                int curMonth = cal.get(Calendar.MONTH) + 1; //使用当前月份
                //保存回显时间数据
                Calendar ca = Calendar.getInstance();
                java.sql.Date receiveData = null;
                // A stored birthday must be in yyyy-MM-dd form, as java.sql.Date.valueOf requires.
                // It sets the constellation and birthday fields before the wheels exist.
                if(values!= null && !TextUtils.isEmpty(values.get(0).toString()) && !values.get(0).equals("0")){
                    receiveData = java.sql.Date.valueOf(values.get(0).toString());
                    ca.setTime(receiveData);
                    int curMonth2 = ca.get(Calendar.MONTH) + 1;
                    int curDay = ca.get(Calendar.DATE);

                    constellation = getConstellation(curMonth2, curDay);
                    birthday = values.get(0).toString();
                }


                currentView = inflater.inflate(R.layout.wheel_date_picker, null);

                yearWheel = (WheelView) currentView.findViewById(R.id.year);
                // Years run from 1956 to 1998, so a row index is the year minus 1956.
                NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, 1956, 1998);
                numericWheelAdapter.setLabel(ResourceUtils.getString2(R.string.str_year));
                yearWheel.setViewAdapter(numericWheelAdapter);
                yearWheel.setCyclic(true);
                yearWheel.addScrollingListener(birthdayWheelListener);

                monthWheel = (WheelView) currentView.findViewById(R.id.month);
                NumericWheelAdapter numericMonthAdapter = new NumericWheelAdapter(context, 1, 12, "%02d");
                numericMonthAdapter.setLabel(ResourceUtils.getString2(R.string.str_monthy));
                monthWheel.setViewAdapter(numericMonthAdapter);
                monthWheel.setCyclic(true);
                monthWheel.addScrollingListener(birthdayWheelListener);

                dayWheel = (WheelView) currentView.findViewById(R.id.day);
                dayWheel.setVisibility(View.VISIBLE);
                // The day count starts from today's year and month. It is recomputed for a stored
                // birthday and whenever a wheel stops scrolling.
                updateDayWheel(curYear, curMonth);
                dayWheel.setCyclic(true);
                dayWheel.addScrollingListener(birthdayWheelListener);

                yearWheel.setVisibleItems(7);
                monthWheel.setVisibleItems(7);
                dayWheel.setVisibleItems(7);
                //有数据回显示入库数据
                if(receiveData != null){
                    Logger.debug(ca.get(Calendar.YEAR) + "," + ca.get(Calendar.MONTH) + "," + ca.get(Calendar.DATE));
                    // Calendar months are 0-based and match the month rows, while days need minus
                    // 1. The day wheel is rebuilt for the stored year and month before the day is
                    // selected, so late days exist. For example, year 1990, month 3, day 31 gives
                    // rows 34, 2 and 30.
                    yearWheel.setCurrentItem(ca.get(Calendar.YEAR) - 1956);
                    monthWheel.setCurrentItem(ca.get(Calendar.MONTH));
                    updateDayWheel(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1);
                    dayWheel.setCurrentItem(ca.get(Calendar.DATE) - 1);
                    // Here birthday is rebuilt without zero padding, unlike in the scroll
                    // listener.
                    birthday = ca.get(Calendar.YEAR) +"-"+ (ca.get(Calendar.MONTH) +1) +"-"+ ca.get(Calendar.DATE);
                    age = calculateAge(birthday);
                }else{
                    //没数据回时默认点
                    yearWheel.setCurrentItem(40);
                    monthWheel.setCurrentItem(0);
                    dayWheel.setCurrentItem(0);
                }
                break;
            case 4: //location
                // Province data must load first, because it fills provinceNames, cityMap and the
                // two indexes used below.
                loadProvinceData();
                currentView = inflater.inflate(R.layout.wheel_area_picker, null);
                provinceWheel = (WheelView)currentView.findViewById(R.id.province);
                provinceWheel.addChangingListener(areaWheelListener);
                ArrayWheelAdapter<String> provinceAdapter = new ArrayWheelAdapter<String>(context, provinceNames);
                provinceWheel.setViewAdapter(provinceAdapter);

                cityWheel = (WheelView)currentView.findViewById(R.id.city);
                cityWheel.addChangingListener(areaWheelListener);
                provinceWheel.setVisibleItems(7);
                cityWheel.setVisibleItems(7);
                // The province row is set before updateCityWheel, which reads it to choose the
                // city list and resets the city row to 0. cityIndex is applied only after that.
                provinceWheel.setCurrentItem(provinceIndex);
                updateCityWheel();
                cityWheel.setCurrentItem(cityIndex);
                break;
            case 5:
                extraWheel = (WheelView) view.findViewById(R.id.common);
                extraWheel.setBackgroundColor(0xfff3f3f3);

                // Slot 0 must be a String array of options. The row matching slot 1 sets income to
                // its 1-based position.
                ArrayWheelAdapter<String> titleAdapter = new ArrayWheelAdapter<String>(context, (String [])values.get(0));
                extraWheel.setViewAdapter(titleAdapter);
                extraWheel.setCyclic(true);
                extraWheel.setVisibleItems(7);
                for(int i=0;i<((String [])values.get(0)).length; i++) {
                    if(((String [])values.get(0))[i].equals(values.get(1).toString())){
                        extraWheel.setCurrentItem(i);
                        income = String.valueOf(i + 1);
                    }
                }
                // This shares the income listener, so a scroll stores the 1-based row in income,
                // which confirm passes to the callback.
                extraWheel.addScrollingListener(incomeWheelListener);
                break;
            case 6:
                optionWheel = (WheelView) view.findViewById(R.id.common);
                optionWheel.setBackgroundColor(0xfff3f3f3);
                // Every entry of values must be a String at runtime, or toArray into a String
                // array throws ArrayStoreException.
                String [] valueList = values.toArray(new String[values.size()]);
                ArrayWheelAdapter<String> optionAdapter = new ArrayWheelAdapter<String>(context, valueList);
                optionWheel.setViewAdapter(optionAdapter);
                optionWheel.setCyclic(false);
                optionWheel.setVisibleItems(7);
                // indexOf falls back to row 0 when defaultValue is absent. defaultValue must be
                // non-null for the next line.
                optionWheel.setCurrentItem(indexOf(values, defaultValue));
                optionWheel.addScrollingListener(valueWheelListener);
                selectedOption = defaultValue.toString();
                break;
            default:
                break;
        }
        return currentView;
    }

    /**
     * Handles both buttons. Confirm sends the results for the current pickerType but leaves the
     * dialog open; cancel only dismisses.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId){
                case R.id.tv_ok:
                    if(pickerType == 1){
                        saveUserInfo("height", String.valueOf(height));
                    }else  if(pickerType == 2){ //收入
                        saveUserInfo("income", income);
                    }else  if(pickerType == 3){ //生日
                        saveUserInfo("birthday", birthday);
                    }else if(pickerType == 4){ //地址信息
                        // For user-role accounts the area is saved as a single "province-city"
                        // value. Otherwise province and city are sent as two separate saves, so in
                        // callback mode the callback fires twice.
                        if(AccountManager.getInstance().isUserRole()){
                            saveUserInfo("city", province + "-" + city);
                        }else{
                            saveUserInfo("province", province);
                            saveUserInfo("city", city);
                        }
                    }else if(pickerType == 5){
                        // Types 5 and 6 always report through the callback, whatever resultMode
                        // is.
                        callback.onSuccess(income);
                    }else if(pickerType == 6){
                        callback.onSuccess(selectedOption);
                    }
                    break;
                case R.id.tv_cancel:
                    dismiss();
                    break;
            }
        }
    };

    /** 初始化视图 */
    private void initViews(int type) {
        container = (LinearLayout)findViewById(R.id.ll_picker);
        cancelView = (TextView)findViewById(R.id.tv_cancel);
        okView = (TextView)findViewById(R.id.tv_ok);
        okView.setOnClickListener(confirmClickListener);
        cancelView.setOnClickListener(confirmClickListener);
        // Calling setPickerData again adds a second picker to the same container instead of
        // replacing the first.
        container.addView(createPickerView(type));
    }

    /**设置默认值*/
    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**设置value值*/
    public void setPickerData(int type, List<Object> values) {
        this.values = values;
        pickerType = type;
        initViews(type);
    }

    WheelScrollListener valueWheelListener = new WheelScrollListener(){

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // The row maps directly to values, because the type 6 wheel is not cyclic and was
            // built from the same list.
            int curIndex = wheel.getCurrentItem();
            selectedOption = values.get(curIndex).toString();
        }

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }
    };

    WheelScrollListener heightWheelListener = new WheelScrollListener(){

        @Override
        public void onScrollingFinished(WheelView wheel) {
            int curHeight = heightWheel.getCurrentItem();
            // Row plus 150 gives centimetres; row 25 gives 175.
            height = curHeight + 150;
        }

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }
    };

    WheelScrollListener incomeWheelListener = new WheelScrollListener(){

        @Override
        public void onScrollingFinished(WheelView wheel) {
            int curIncome = wheel.getCurrentItem();
            // Stored as a 1-based position, so row 4 becomes "5".
            income = String.valueOf(curIncome + 1);
        }

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }
    };

    WheelScrollListener birthdayWheelListener = new WheelScrollListener(){

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // The day count is refreshed for the new year and month before the day row is read.
            // The birthday is then formatted as yyyy-MM-dd with zero padding, so rows 40, 8 and 4
            // give "1996-09-05". Age and constellation are recomputed from it.
            int year = yearWheel.getCurrentItem() + 1956;
            int month = monthWheel.getCurrentItem() + 1;
            updateDayWheel(year, month);
            birthday = (yearWheel.getCurrentItem() + 1956) +"-"+ (monthWheel.getCurrentItem() < 9 ? "0" + (monthWheel.getCurrentItem() +1): monthWheel.getCurrentItem() +1) +"-"+ (dayWheel.getCurrentItem() <9 ? "0"+ (dayWheel.getCurrentItem() + 1) : (dayWheel.getCurrentItem() + 1));
            age = calculateAge(birthday);
            constellation = getConstellation(monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1 );
        }

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }
    };

    private void updateDayWheel(int year, int month) {
        // Rows run from 1 to the month's length and are zero-padded to two digits.
        NumericWheelAdapter dayWheelAdapter = new NumericWheelAdapter(context, 1, this.getDaysInMonth(year, month), "%02d");
        dayWheelAdapter.setLabel(ResourceUtils.getString2(R.string.str_day));
        dayWheel.setViewAdapter(dayWheelAdapter);
    }

    public void setResultMode(int resultMode){
        this.resultMode = resultMode;
    }

    public void setCallback(ResponseListener callback){
        this.callback = callback;
    }
    /** 保存用户资料 - key : 生日birthday,身高height,收入income,省份province,城市city */
    private void saveUserInfo(String fieldKey, String value) {
        //通过回调返回
        if(resultMode == 2){
            // In callback mode the value goes to the callback and no request is made.
            callback.onSuccess(value);
            return;
        }
        //默认更新服务器
        String url;
        // User-role accounts send to the updateuser API path and others to the updateinfo user
        // path. The field key and value go in an UpdateUserRequest that reports to callback.
        if(AccountManager.getInstance().isUserRole()){
            url  = ApiUrls.apiUrl("updateuser");
        }else{
            url = ApiUrls.userUrl("updateinfo");
        }
        UpdateUserRequest saveRequest = new UpdateUserRequest(url, fieldKey, value, callback);
        saveRequest.put();
    }

    /**
     * @return If the values has the target,return its index. If not,return 0
     */
    private int indexOf(List<Object> values,Object target){
        // Returns 0 for a null or empty list or a null target, and also when nothing matches, so a
        // 0 can't tell a match at row 0 from no match.
        if(values == null || values.size() < 1 || target ==null){
            return 0;
        }
        for(int i=0;i<values.size();i++){
            // Entries are compared by identity first, then with equals, and the first match wins.
            if(values.get(i)==target || values.get(i).equals(target)){
                return i;
            }
        }
        return 0;
    }

    /** 根据日期计算年龄 */
    public static final String calculateAge(String strDate) {
        try {
            // An empty input, a future date and an unparsable string all give "0".
            if(TextUtils.isEmpty(strDate)) return "0";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = sdf.parse(strDate);
            // Today is formatted and parsed back so that the time of day is dropped before
            // comparing.
            Date currentdate = sdf.parse(sdf.format(new Date()));

            if (d1.getTime() > currentdate.getTime()) {
                return "0";
            } else {
                // Whole years are counted, and a year is added only once the birthday is reached.
                Calendar birth = Calendar.getInstance();
                birth.setTime(d1);
                Calendar now = Calendar.getInstance();
                now.setTime(currentdate);
                int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
                // For example, born in May with today in March, 28 calendar years later: 28 minus
                // 1 gives 27.
                if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                        || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                        && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                    years--;
                }
                return String.valueOf(years);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**取得一个月的最大日期*/
    private int getDaysInMonth(int year, int month) {
        // Every year divisible by 4 counts as leap here, so February has 29 days in 1996 and 28 in
        // 1997. The month is 1-based, and any month not listed, including out-of-range values,
        // gives 30.
        final boolean isLeap = (year % 4 == 0);
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12: // 1,3,5,7,8,10,12 have 31 days
                return 31;
            case 2: // FEBRUARY -- leap years have 29 days
                return isLeap ? 29 : 28;
            default:
                return 30;
        }
    }

    /**根据月分和日计算星座*/
    public String getConstellation(int month, int day) {
        String[] constellationArr = {
                ResourceUtils.getString2(R.string.str_constellation_mojiezuo),
                ResourceUtils.getString2(R.string.str_constellation_shuipingzuo),
                ResourceUtils.getString2(R.string.str_constellation_shuangyuzuo),
                ResourceUtils.getString2(R.string.str_constellation_baiyangzuo),
                ResourceUtils.getString2(R.string.str_constellation_jinniuzuo),
                ResourceUtils.getString2(R.string.str_constellation_shuangzizuo),
                ResourceUtils.getString2(R.string.str_constellation_juxiezuo),
                ResourceUtils.getString2(R.string.str_constellation_shizizuo),
                ResourceUtils.getString2(R.string.str_constellation_chunvzuo),
                ResourceUtils.getString2(R.string.str_constellation_tianpingzuo),
                ResourceUtils.getString2(R.string.str_constellation_tianxiezuo),
                ResourceUtils.getString2(R.string.str_constellation_sheshouzuo),
                ResourceUtils.getString2(R.string.str_constellation_mojiezuo)};

        // The day of each 1-based month on which the next constellation begins; a day before it
        // belongs to the previous entry.
        int[] constellationEdgeDay = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
        String constellation = "";
        // The array has 13 entries, with the same resource first and last, so index = month also
        // covers late December: month 12, day 25 reaches entry 12. Month 1, day 19 is below 20, so
        // it gives entry 0.
        int index = month;
        /**
         * 该座星座日期小于边界日期 index--
         * 比如说1月19日，我们知道摩羯座的开始时间是1月1日-1月19日，那么就小于这个边界时间 index--，
         * index-- 表示使用 姗姗来迟的 上一个星座
         */
        if (day < constellationEdgeDay[month - 1]) {
            index = index - 1;
        }

        if (index >= 0) {
            /***
             *返回星座
             */
            constellation = constellationArr[index];
        }
        return constellation;
    }

    //加载省市地址数据
    protected void loadProvinceData() {
        // Parses province_data.xml from the app assets with SAX through ProvinceXmlHandler. The
        // result is flattened into provinceNames and into cityMap, which is keyed by province
        // name.
        AssetManager assets = this.context.getAssets();
        try {
            InputStream input = assets.open("province_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            ProvinceXmlHandler handler = new ProvinceXmlHandler();
            parser.parse(input, handler);
            input.close();
            // 获取解析出来的数据
            List<ProvinceInfo> provinceList = handler.getProvinceList();
            provinceNames = new String[provinceList.size()];
            // A non-empty values list must hold the province at 0 and the city at 1; these replace
            // the defaults before matching.
            if(values.size() > 0){
                province = values.get(0).toString();
                city =   values.get(1).toString();
            }
            // 遍历所有省的数据
            for (int i = 0; i < provinceList.size(); i++) {
                provinceNames[i] = provinceList.get(i).getName();
                if(provinceNames[i].equals(province)){
                    provinceIndex = i;
                }
                List<CityInfo> cityList = provinceList.get(i).getCityList();
                String[] cityNames = new String[cityList.size()];
                for (int j = 0; j < cityList.size(); j++) {
                    cityNames[j] = cityList.get(j).getName();
                    // City names are matched against every province's list, so a later province
                    // with the same city name overwrites cityIndex.
                    if(cityNames[j].equals(city)){
                        cityIndex = j;
                    }
                }
                cityMap.put(provinceList.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {
            // Any failure is printed and swallowed, which leaves provinceNames and cityMap holding
            // only what was filled so far.
            e.printStackTrace();
        }finally {
            Logger.debug("curPro:"+ provinceIndex + "curCity:" + cityIndex);
        }

    }

    /** 根据当前的省, 更新市WheelView的信息 */
    private void updateCityWheel() {
        // This also sets the province field from the current row, so confirm sees the selected
        // province.
        int pCurrent = provinceWheel.getCurrentItem();
        province = provinceNames[pCurrent];
        String[] cities = cityMap.get(province);
        // A province with no entry in cityMap gets a single blank city row.
        if (cities == null) {
            cities = new String[] {""};
        }
        cityWheel.setViewAdapter(new ArrayWheelAdapter(context, cities));
        cityWheel.setCurrentItem(0);
    }

    private WheelChangedListener areaWheelListener = new WheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // A province change rebuilds the city list, which resets it to row 0, and city is read
            // from that row. A city change just reads the new row.
            if(wheel == provinceWheel){
                updateCityWheel();
                int pCurrent = cityWheel.getCurrentItem();
                city = cityMap.get(province)[pCurrent];
            }else if(wheel == cityWheel){
                int pCurrent = cityWheel.getCurrentItem();
                city = cityMap.get(province)[pCurrent];
            }
        }
    };
}
