/*
 * Carries one user's profile on top of BaseInfo's shared fields.
 */
package com.evvotec.zeroandroid.datas.model;

public class User extends BaseInfo {

    public String place_id;
    public String name;
    public String from_place;
    public String description;
    public String gender;
    /**
     * Counts are kept as strings, so any arithmetic on them needs parsing first.
     */
    public String followers_count;
    public String favourites_count;
    public String avatar;
    public String device;
    public int zero_id;
    public String zero_password;


    /**
     * Sets nine of the eleven fields, storing form_place into from_place and avatar_hd into
     * avatar; zero_id stays 0 and zero_password stays null, and no no-argument constructor exists.
     */
    public User(String place_id, String name, String form_place, String description, String gender, String followers_count, String favourites_count, String avatar_hd, String device) {
        this.place_id = place_id;
        this.name = name;
        this.from_place = form_place;
        this.description = description;
        this.gender = gender;
        this.followers_count = followers_count;
        this.favourites_count = favourites_count;
        this.avatar = avatar_hd;
        this.device = device;
    }

    @Override
    public String toString() {
        // Prints all eleven fields declared here, zero_password included, but none from BaseInfo;
        // for example, a freshly built instance shows zero_id=0 and zero_password='null'.
        return "User{" +
                "place_id='" + place_id + '\'' +
                ", name='" + name + '\'' +
                ", from_place='" + from_place + '\'' +
                ", description='" + description + '\'' +
                ", gender='" + gender + '\'' +
                ", followers_count='" + followers_count + '\'' +
                ", favourites_count='" + favourites_count + '\'' +
                ", avatar='" + avatar + '\'' +
                ", device='" + device + '\'' +
                ", zero_id=" + zero_id +
                ", zero_password='" + zero_password + '\'' +
                '}';
    }
}
