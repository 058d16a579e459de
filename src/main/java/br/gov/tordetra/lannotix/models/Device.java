/*
 * Sugar-persisted record of this device with Gson mappings. Nested types capture hardware and OS
 * details from android.os.Build, and Registration pairs a Device with a JWT. get returns the first
 * stored Device or null, and create builds one, saves it and returns it. uniqueId and rooted carry
 * @Ignore, so they are not stored in the table.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import android.os.Build;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Iterator;

import util.StringLookup;

import com.orm.dsl.Ignore;

public class Device extends SugarRecord implements Serializable {


    @SerializedName("nome")
    public String name;

    @SerializedName("pushId")
    public String pushId;

    @Ignore
    @SerializedName("identificadorUnico")
    public String uniqueId;


    /**
     * Transient, so Gson skips it. The OS.create factory fills it from Build values.
     */
    public transient OS os;


    public transient Hardware hardware;


    public static class Hardware implements Serializable {

        public String brand;

        public String model;

        public String board;

        public String display;

        public String manufacturer;

        public String serial;

        /**
         * Reads the Build constants at call time. Nothing here stores the result.
         */
        public static Hardware create() {
            Hardware hardware = new Hardware();

            hardware.brand = Build.BRAND;
            hardware.model = Build.MODEL;
            hardware.board = Build.BOARD;
            hardware.display = Build.DISPLAY;
            hardware.manufacturer = Build.MANUFACTURER;
            hardware.serial = Build.SERIAL;

            return hardware;
        }

    }

    public static class OS implements Serializable {

        public String name;

        public String release;

        public String build;

        /**
         * The OS name comes from StringLookup, while the release and incremental build come from
         * Build.VERSION.
         */
        public static OS create() {
            OS os = new OS();

            os.name = StringLookup.lookup( "", "");
            os.release = Build.VERSION.RELEASE;
            os.build = Build.VERSION.INCREMENTAL;

            return os;
        }

    }

    public static class Registration implements Serializable {

        @SerializedName("dispositivo")
        public Device device;

        @SerializedName("jwt")
        public String jwt;

    }

    /**
     * Takes the first element of findAll's iterator. No order is requested, so with several rows
     * the choice is left to the query, and an empty table gives null.
     */
    public static Device get() {
        Iterator<Device> devices = SugarRecord.findAll(Device.class);

        Device device = null;

        if (devices.hasNext()) {
            device = devices.next();
        }

        return device;
    }

    @Ignore
    public transient boolean rooted = false;

    /**
     * Sets the id before save, so the row is written under that id. uniqueId and rooted are not
     * stored, so only the returned object keeps them.
     */
    public static Device create(Long id, String name, String uniqueId, String pushId, boolean rooted, Long unreadCount) {
        Device device = new Device();

        device.setId(id);
        device.name = name;
        device.uniqueId = uniqueId;
        device.pushId = pushId;
        device.rooted = rooted;
        device.save();

        return device;
    }

}
