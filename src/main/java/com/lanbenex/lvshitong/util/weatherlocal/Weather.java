package com.lanbenex.lvshitong.util.weatherlocal;

/**
 * Plain holder for one city's day and night weather, with every value kept as a string.
 */
public class Weather {
    public String city;             //当前天气城市名
    public String status1;          //全天天气状况
    public String status2;          //夜间天气状况
    public String temperature1;     //最高气温
    public String temperature2;     //最低气温
    public String figure1;          //白天天气状况图片
    public String figure2;          //夜间天气状况图片
    public String direction1;       //白天风向
    public String direction2;       //夜间风向
}
