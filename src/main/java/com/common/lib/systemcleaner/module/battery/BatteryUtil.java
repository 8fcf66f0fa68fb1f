/*
 * Static helpers that read the sticky battery broadcast and the platform battery properties into
 * two holder classes and turn them into estimates. The estimates are the charge fraction, the
 * remaining use time, the time to full charge, and a random bonus per item. The use-time and
 * full-time wrappers each build fresh BatteryInfo and BatteryOther snapshots, then choose between
 * capacity, level and voltage formulas depending on which readings are positive. Readings that are
 * missing stay 0 in the holders, and the estimators treat zero or negative inputs as unavailable.
 */
package com.common.lib.systemcleaner.module.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.Random;

/**
 * Description: 电池相关工具 <BR>
 */
public class BatteryUtil {

    /**
     * 获取电池信息
     *
     * @param context
     * @return
     */
    public final static BatteryInfo getBatteryInfo(Context context) {
        BatteryInfo batteryInfo = null;
        // Registering a null receiver only returns the current sticky ACTION_BATTERY_CHANGED
        // intent without subscribing; the result is null if no such broadcast exists yet.
        Intent batteryInfoIntent = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryInfoIntent != null) {
            batteryInfo = new BatteryInfo(batteryInfoIntent);
        }
        return batteryInfo;
    }

    /**
     * 获取电池完整信息，包括电压、电流等信息
     *
     * @param context
     * @return
     */
    public final static BatteryOther getBatteryOther(Context context) {
        // Each call queries the platform again, so values are a snapshot at that moment.
        return new BatteryOther(context);
    }

    /**
     * 返回预估使用时间
     *
     * @param context
     * @param bleCount
     * @return
     */
    public static long getUseTime(Context context, int bleCount) {
        // Combines fresh snapshots with the formula overload below; -1 means no estimate.
        BatteryUtil.BatteryInfo info = BatteryUtil.getBatteryInfo(context);
        BatteryUtil.BatteryOther bencDetails = BatteryUtil.getBatteryOther(context);
        long useTimeDetail = BatteryUtil.getUseTime(context, info,
                bencDetails, bleCount);
        return useTimeDetail;
    }

    /**
     *
     * @param context
     * @param level 当前电量百分比
     * @return 充满时间
     */
    public static long getFullTime(Context context, int level) {
        // The level argument is only used to scale a voltage-based estimate.
        BatteryUtil.BatteryInfo info = BatteryUtil.getBatteryInfo(context);
        BatteryUtil.BatteryOther bencDetails = BatteryUtil.getBatteryOther(context);
        long useTimeDetail = getFullTime(context, info,
                bencDetails, level);
        return useTimeDetail;
    }

    /**
     * @param bleCount
     * @return 每个计数随机2~3
     */
    public static long optTime(int bleCount) {
        // nextDouble is already in [0,1), so the result is 2.x times the count, truncated: count 4
        // with 0.5 gives 10, and a count of 0 always gives 0.
        Random random = new Random(System.currentTimeMillis());
        return (long) ((random.nextDouble()%1.0 + 2) * bleCount);
    }

    /**
     * @return 当前电量比例(-1:无法获取电池容量)
     */
    public static Float getLevel(Context context) {
        float level = -1F;
        BatteryInfo batteryInfo = getBatteryInfo(context);
        // A level of 0 also yields -1, since only positive level and scale are accepted; level 45
        // of scale 100 gives 0.45.
        if (batteryInfo != null && batteryInfo.getLevel() > 0 && batteryInfo.getScale() > 0) {
            level = batteryInfo.getLevel() / (float) batteryInfo.getScale();
        }
        return level;
    }


    /**
     * @param isCharging
     *            : 是否是充电
     * @param value
     *            : 电流值
     * @see BatteryOther#getChargeFull()
     * @see BatteryOther#getEnergyCounter()
     * @see BatteryOther#getCurrentAvg()
     * @see BatteryOther#getCurrentNow()
     * @return (value>2000 mA 会把uA 转成 mA)
     */
    public static int valueCompatible(boolean isCharging, int value) {
        // The sign is normalized to positive while charging and negative otherwise; when it flips,
        // the value is also divided by 1000. For example, charging with -1500000 gives 1500.
        if (isCharging && value < 0) {
            value = -value / 1000;
        } else if (!isCharging && value > 0) {
            value = -value / 1000;
        }
        // Magnitudes above 2000 are divided by 1000 again, so charging with 1800000 (no sign flip)
        // gives 1800.
        return Math.abs(value) > 2000 ? value / 1000 : value;
    }

    /**
     * @param context
     * @param info
     * @param other
     * @param status 当前电量百分比
     * @return 充满时间(-1:无法获取充满电的时间)
     */
    public static long getFullTime(Context context, BatteryInfo info, BatteryOther other, int status) {
        long fullTime = -1;
        // Returns -1 for missing snapshots and for every status other than charging or full.
        if (info == null || other == null) {
            return fullTime;
        }
        switch (info.status) {
            case android.os.BatteryManager.BATTERY_STATUS_CHARGING:// 充电
                int helpChargeCurrent = 700;
                boolean voltageEstimate = false;

                // Assumed charge current per plug type; unplugged and unrecognized types both use
                // 700.
                if (info.getPlugged() == 0) {
                    helpChargeCurrent =  700;
                }else if (info.getPlugged() == android.os.BatteryManager.BATTERY_PLUGGED_AC) {
                    helpChargeCurrent =  1100;
                } else if (info.getPlugged() == android.os.BatteryManager.BATTERY_PLUGGED_USB) {
                    helpChargeCurrent =  500;
                } else if (info.getPlugged() == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    helpChargeCurrent =  1300;
                }

                // Capacity-based estimate, chargeFull in microamp-hours: 3000000 at level 40 of 100
                // on AC gives 60 * 3000000 * 60 / 100 / 1000 / 1100 = 98 in integer maths.
                if (other.chargeFull > 0 && info.scale > 0 && info.level < info.scale) {
                    fullTime = 60L * other.chargeFull * (info.scale - info.level) / info.scale
                            / 1000 / helpChargeCurrent;
                } else {
                    fullTime = 0;
                }

                // When max voltage exceeds the current voltage and the current voltage is above
                // the minimum, the voltage estimate replaces the capacity one; for example, 4000
                // against a minimum of 3400 on AC gives 60 * 600 / 1100 = 32.
                if (other.voltageMax > 0 && info.voltage > 0 && other.voltageMax > info.voltage) {
                    int currentVoltage = info.voltage - other.voltageMin;
                    if (currentVoltage > 0 && helpChargeCurrent > 0) {
                            fullTime = 60 * currentVoltage / helpChargeCurrent;
                            voltageEstimate = true;
                    }
                }

                // A non-positive estimate while charging is reported as 0, not -1.
                if (fullTime <= 0) {
                    fullTime = 0;
                } else {
                    // A status from 1 to 99 scales a voltage-based result by the remaining share, so
                    // 98 at 40 becomes 98 * 60 / 100 = 58. The capacity estimate already includes it.
                    if(voltageEstimate && status > 0 && status < 100) {
                        fullTime = fullTime * (100 - status) / 100L;
                    }
                }
                break;
            case android.os.BatteryManager.BATTERY_STATUS_FULL:
                fullTime = 0;
                break;
            case android.os.BatteryManager.BATTERY_STATUS_DISCHARGING:
                // 放电
            case android.os.BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                // 不支持充电
            case android.os.BatteryManager.BATTERY_STATUS_UNKNOWN:
                // 未知状态
            default:
                break;
        }
        return fullTime;
    }

    /**
     * @param info
     *            电池信息{@link BatteryUtil#getBatteryInfo(Context )}
     * @param other
     *            比较全的电池信息资料{@link BatteryUtil#getBatteryOther(Context )}
     * @param bleCount
     *            用于计算附加时间的数量
     * @return 预估使用时间 [-1：标识无法预估]
     */
    public static long getUseTime(Context context, BatteryInfo info, BatteryOther other, int bleCount) {
        // Level-based base: level 50 of 100 gives 900 * 50 / 100 = 450.
        long useTime = -1;

        if (info != null && info.getScale() > 0 && info.getLevel() > 0) {
            useTime = (900L * info.getLevel()) / info.getScale();
        }

        // A voltage reading overrides the level result when both voltage bounds are positive:
        // voltage 3800 between 3400 and 4200 gives 900 * 400 / 800 = 450. A voltage below the
        // minimum forces -1.
        if (other != null && other.voltageMax > 0 && other.voltageMin > 0) {
            if (info != null && info.getVoltage() != 0) {
                if (info.getVoltage() >= other.voltageMin) {
                    useTime = (900L * (info.getVoltage() - other.voltageMin))
                            / (other.voltageMax - other.voltageMin);
                } else {
                    useTime = -1;
                }
            }
        }
        // The random bonus is only added to a usable estimate, so -1 stays -1.
        if(useTime>0){
            useTime = useTime + optTime(bleCount) ;
        }
        return useTime;
    }

    /**
     * 电池信息
     */
    public final static class BatteryInfo {

        public int status;// 电池状态
        /**
         * int BATTERY_HEALTH_UNKNOWN = 1;
         * int BATTERY_HEALTH_GOOD = 2; int BATTERY_HEALTH_OVERHEAT = 3; int BATTERY_HEALTH_DEAD = 4;
         * int BATTERY_HEALTH_OVER_VOLTAGE = 5; int BATTERY_HEALTH_UNSPECIFIED_FAILURE = 6; int
         * BATTERY_HEALTH_COLD = 7;
         */
        public int health;
        public boolean present;// 是否有电池
        /**
         * 当前电量百分比=(当前电池电量)/(最大电量)
         */
        public int level;// 当前的电量
        public int scale;// 满电时的电量
        /**
         * 充电类型: 0正在用电池，1是交流充电，2是usb充电，4是无线充电
         */
        public int plugged; // 充电类型: 0正在用电池，1是交流充电，2是usb充电，4是无线充电
        public int voltage;// 电池电压
        /**
         * 电池表面温度(单位：0.1度)
         */
        public int temperature;// 电池表面温度(单位：0.1度)
        public String technology;// 电池技术类型

        /**
         * @param batteryInfoIntent 要保证不为null
         */
        private BatteryInfo(Intent batteryInfoIntent) {
            // The constructor is private and only called after a null check, but it still throws
            // on null so callers never get a half-filled object.
            if (batteryInfoIntent == null) {
                throw new NullPointerException("获取到的电池Intent 信息为空");
            }
            // Missing extras fall back to 0, except health, which falls back to unknown, and
            // technology, which may be null.
            this.status = batteryInfoIntent.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, 0);
            this.health = batteryInfoIntent.getIntExtra(android.os.BatteryManager.EXTRA_HEALTH, android.os.BatteryManager.BATTERY_HEALTH_UNKNOWN);
            this.present = batteryInfoIntent.getBooleanExtra(android.os.BatteryManager.EXTRA_PRESENT, false);
            this.level = batteryInfoIntent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, 0);
            this.scale = batteryInfoIntent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 0);
            this.plugged = batteryInfoIntent.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0);
            this.voltage = batteryInfoIntent.getIntExtra(android.os.BatteryManager.EXTRA_VOLTAGE, 0);// 电池电压
            this.temperature = batteryInfoIntent.getIntExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, 0);
            this.technology = batteryInfoIntent.getStringExtra(android.os.BatteryManager.EXTRA_TECHNOLOGY);
        }

        /**
         * 当前电量大小
         *
         * @return 当前电量大小
         */
        public int getLevel() {
            return this.level;
        }

        /**
         * 满电时的电量
         *
         * @return 满电时的电量
         */
        public int getScale() {
            return this.scale;
        }

        /**
         * 充电类型: 0正在用电池，1是交流充电，2是usb充电，4是无线充电
         *
         * @return 充电类型: 0正在用电池，1是交流充电，2是usb充电，4是无线充电
         */
        public int getPlugged() {
            return this.plugged;
        }

        /**
         * 电池当前电压值
         *
         * @return 电池当前电压值
         */
        public int getVoltage() {
            return this.voltage;
        }

        /**
         * 电池表面温度(单位：0.1度)
         *
         * @return 电池表面温度(单位：度)
         */
        public double getTemperature() {
            // Converts tenths of a degree: 325 becomes 32.5.
            return this.temperature / 10D;
        }

        /**
         * 是否有电池
         *
         * @return 是否有电池
         */
        public boolean isPresent() {
            return this.present;
        }

        /**
         * 获取电池健康情况
         *
         * @return 获取电池健康情况
         */
        public int getHealth() {
            return this.health;
        }

        /**
         * 电池状态
         *
         * @return 电池状态
         */
        public int getStatus() {
            return this.status;
        }

        /**
         * 电池技术类型
         *
         * @return 电池技术类型
         */
        public String getTechnology() {
            return this.technology;
        }
    }

    /**
     * 电池详细信息，部分值可能不存在，为0时表示没有该值
     */
    public final static class BatteryOther {

        private BatteryOther(Context context) {
            // Below Lollipop, and for any property read after an exception, the fields keep their
            // default 0. Properties already read before the exception keep their values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                android.os.BatteryManager batteryManager = (android.os.BatteryManager) context
                        .getSystemService(Context.BATTERY_SERVICE);
                try {
                    this.currentNow = batteryManager.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);//当前电流
                    this.currentAvg = batteryManager.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
                    this.chargeCounter = batteryManager.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                    int capacity = batteryManager.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    // Scales the current counter up to a full charge from the percentage capacity;
                    // the long multiply keeps large counters from overflowing, so 1500000 at 50
                    // percent gives 3000000.
                    this.chargeFull = capacity > 0 ? (int) (this.chargeCounter * 100L / capacity) : 0;
                    this.energyCounter = batteryManager
                            .getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
                } catch (Exception ex) {
                    // 部分机型无法获取这些属性，保留默认值
                }
            }
        }

        public static final String POWER_SUPPLY_CHARGE_FULL = "POWER_SUPPLY_CHARGE_FULL=";
        public static final String POWER_SUPPLY_CHARGE_FULL_DESIGN = "POWER_SUPPLY_CHARGE_FULL_DESIGN=";
        public static final String POWER_SUPPLY_CURRENT_AVG = "POWER_SUPPLY_CURRENT_AVG=";
        public static final String POWER_SUPPLY_CURRENT_NOW = "POWER_SUPPLY_CURRENT_NOW=";
        public static final String POWER_SUPPLY_STATUS = "POWER_SUPPLY_STATUS=";
        public static final String POWER_SUPPLY_VOLTAGE_MAX = "POWER_SUPPLY_VOLTAGE_MAX=";
        public static final String POWER_SUPPLY_VOLTAGE_NOW = "POWER_SUPPLY_VOLTAGE_NOW=";
        public int chargeFull; // 满电时的电池容量
        // 当前电流
        public int currentNow;
        // 当前平均电流
        public int currentAvg;
        public int voltageMax; // 最大电压
        public int voltageMin; // 最小电压
        public int voltageNow; // 当前电压
        public int chargeCounter; // 电池电量计数
        public int energyCounter; // 电池剩余能量
        /**
         * The constructor does not assign the voltage fields or this flag, so they keep their
         * defaults unless set from outside.
         */
        public boolean isCharging;

        /**
         * @return 满电时的电池容量
         */
        public int getChargeFull() {
            return chargeFull;
        }

        /**
         * @return 当前电流
         */
        public int getCurrentNow() {
            return currentNow;
        }

        /**
         * @return 当前平均电流
         */
        public int getCurrentAvg() {
            return currentAvg;
        }

        /**
         * @return 电池电量计数
         */
        public int getChargeCounter() {
            return chargeCounter;
        }

        /**
         * @return 当前电压
         */
        public int getVoltageNow() {
            return voltageNow;
        }
        /**
         * @return 最大电压
         */
        public int getVoltageMax() {
            return voltageMax;
        }
        /**
         * 电池剩余能量
         *
         * @return 电池剩余能量
         */
        public int getEnergyCounter() {
            return energyCounter;
        }
    }

}
