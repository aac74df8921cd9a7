/*
 * Holds a reply made of an int err, a String msg and a list of SystemMsg entries, each with an id,
 * a create_time, a messageable id and type, and its own msg text. Only SystemMsg overrides
 * toString, so printing the outer object shows Object's default text and not the list.
 */
package com.lorvotor.elementary.entity;

import java.util.List;

public class SystemMessageInfo {

    private int err;
    private String msg;
    /**
     * getData returns the stored list itself, and it stays null until setData is called.
     */
    private List<SystemMsg> data;

    public void setErr(int err) {
        this.err = err;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<SystemMsg> data) {
        this.data = data;
    }

    public int getErr() {
        return err;
    }

    public String getMsg() {
        return msg;
    }

    public List<SystemMsg> getData() {
        return data;
    }

    public static class SystemMsg {

        private int id;
        private String create_time;
        private int messageable_id;
        private int messageable_type;
        /**
         * This msg belongs to one entry and is separate from the outer class's msg field of the
         * same name.
         */
        private String msg;

        public void setId(int id) {
            this.id = id;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setMessageable_id(int messageable_id) {
            this.messageable_id = messageable_id;
        }

        public void setMessageable_type(int messageable_type) {
            this.messageable_type = messageable_type;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getId() {
            return id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getMessageable_id() {
            return messageable_id;
        }

        public int getMessageable_type() {
            return messageable_type;
        }

        public String getMsg() {
            return msg;
        }

        @Override
        public String toString() {
            // Prints all five fields in declaration order; a null msg prints as msg='null'.
            return "SystemMsg{" +
                    "id=" + id +
                    ", create_time='" + create_time + '\'' +
                    ", messageable_id=" + messageable_id +
                    ", messageable_type=" + messageable_type +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }
}
