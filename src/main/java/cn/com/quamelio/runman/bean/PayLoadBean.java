/*
 * Serializable holder for a push pass-through message, with a type, a title, a content text and a
 * nested Data object holding the order's details. It has only getters and setters and does no
 * checks, so any field can be left unset. Unset int fields read as 0 and unset references as null.
 */
package cn.com.quamelio.runman.bean;

import java.io.Serializable;

/**
 * 个推透传消息Bean
 */
public class PayLoadBean implements Serializable {

    /**
     * The version id is fixed rather than computed from the class's shape by Java serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 工单类型
     */
    private int type;

    /**
     * 标题
     */
    private String title;

    /**
     * 内容
     */
    private String content;

    /**
     * 工单数据
     */
    private Data data;

    /**
     * Reads 0 when never set.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Null when the message carried no order data.
     */
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * 透传的工单数据
     */
    public static class Data implements Serializable {

        /**
         * The nested class is serialized along with its outer bean, so it carries its own fixed
         * version id.
         */
        private static final long serialVersionUID = 1L;

        /**
         * 工单ID
         */
        private String order_id;

        /**
         * 派单方式(0 抢单 1 指派)
         */
        private int dispatch_type;

        /**
         * 预约时间
         */
        private String booking_time;

        /**
         * 联系人
         */
        private String contact;

        /**
         * 地址
         */
        private String address;

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        /**
         * Per the field comment, 0 means grab and 1 means assigned, so a value that was never set
         * reads as grab.
         */
        public int getDispatch_type() {
            return dispatch_type;
        }

        public void setDispatch_type(int dispatch_type) {
            this.dispatch_type = dispatch_type;
        }

        public String getBooking_time() {
            return booking_time;
        }

        public void setBooking_time(String booking_time) {
            this.booking_time = booking_time;
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

    }

}
