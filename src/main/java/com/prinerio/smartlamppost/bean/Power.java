/*
 * Plain holder for energy figures as doubles: today's total, day and month figures, economy
 * (saving) figures, and a single-lamp energy rate. The nested PowerList holds one display row with
 * a title, detail text and an int progress against an int max.
 */
package com.prinerio.smartlamppost.bean;

/**
 * Unlike the light and alarm beans, this class extends no class and is not Serializable.
 */
public class Power {

    /**
     * Every double defaults to 0.0, so a figure that was never set reads as zero.
     */
    private double economyDayPower;
    private double economyMonthPower;
    private double monthLampPower;
    private double singleDayPower;
    private double singleEconomyDayPower;
    private double singleEconomyMonthPower;
    private double singleEnergyRate;
    /**
     * Its getter and setter sit after the nested PowerList class at the end of the file.
     */
    private double todayPower;

    public double getEconomyDayPower() {
        return economyDayPower;
    }

    public void setEconomyDayPower(double economyDayPower) {
        this.economyDayPower = economyDayPower;
    }

    public double getEconomyMonthPower() {
        return economyMonthPower;
    }

    public void setEconomyMonthPower(double economyMonthPower) {
        this.economyMonthPower = economyMonthPower;
    }

    public double getMonthLampPower() {
        return monthLampPower;
    }

    public void setMonthLampPower(double monthLampPower) {
        this.monthLampPower = monthLampPower;
    }

    public double getSingleDayPower() {
        return singleDayPower;
    }

    public void setSingleDayPower(double singleDayPower) {
        this.singleDayPower = singleDayPower;
    }

    public double getSingleEconomyDayPower() {
        return singleEconomyDayPower;
    }

    public void setSingleEconomyDayPower(double singleEconomyDayPower) {
        this.singleEconomyDayPower = singleEconomyDayPower;
    }

    public double getSingleEconomyMonthPower() {
        return singleEconomyMonthPower;
    }

    public void setSingleEconomyMonthPower(double singleEconomyMonthPower) {
        this.singleEconomyMonthPower = singleEconomyMonthPower;
    }

    public double getSingleEnergyRate() {
        return singleEnergyRate;
    }

    public void setSingleEnergyRate(double singleEnergyRate) {
        this.singleEnergyRate = singleEnergyRate;
    }

    /**
     * Static nested, so rows can be created without a Power instance.
     */
    public static class PowerList {
        private int max;
        private String title;
        private String detail;
        /**
         * No check ties progress to max or to zero; both ints are stored exactly as given.
         */
        private int progress;

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    /**
     * Returns 0.0 until setTodayPower is called.
     */
    public double getTodayPower() {
        return todayPower;
    }

    public void setTodayPower(double todayPower) {
        this.todayPower = todayPower;
    }
}
