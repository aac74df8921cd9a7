/*
 * Holds the signed-in account in the form the second-generation screens read: id, name, avatar
 * address and gender. Name and gender can be changed in place before the object is stored again.
 */
package com.lorvotor.elementary.entity;

/**
 * The account of the second-generation screens.
 */
public class AccountInfoModel {

    /**
     * The signed-in account: id, name, avatar URL and gender ("male", "female" or "unknown").
     */
    public static class AccountInfo {
        private int account_id;
        private String name;
        private String avater;
        private String gender;
        /**
         * The constructor sets only the other four fields, so vip keeps its default false on an
         * object built with it.
         */
        private boolean vip;

        public AccountInfo(int account_id, String name, String avater, String gender) {
            this.account_id = account_id;
            this.name = name;
            this.avater = avater;
            this.gender = gender;
        }

        public int getAccount_id() {
            return account_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvater() {
            return avater;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public boolean isVip() {
            return vip;
        }
    }
}
