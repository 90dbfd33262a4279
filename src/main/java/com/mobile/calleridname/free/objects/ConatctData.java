/*
 * Holds one contact's details: name, thumbnail, id, index letter, company and main number, plus
 * lists of its phone numbers and email addresses. Everything is Serializable, so a contact can be
 * passed or stored as one object. PhoneNumber and Email are non-static inner classes, so each
 * instance is tied to an enclosing ConatctData. createEmailObj and CreatePhoneObj build such
 * instances into the single email and phoneNumber fields. Contacts compare equal by id and phone
 * numbers by number, with spaces ignored in both cases.
 */
package com.mobile.calleridname.free.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class ConatctData implements Serializable
{
    String name;
    String thumb;
    String id;
    public String alphabet;
    public String phonenumber;

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    ArrayList<Email> emailArrayList;

    /**
     * Replaces the email field with a new, empty Email bound to this contact; an inner-class Email
     * needs an enclosing instance, which this method supplies.
     */
    public void createEmailObj(){
        email=new Email();
    }
    public ArrayList<Email> getEmailArrayList() {
        return emailArrayList;
    }

    public void setEmailArrayList(ArrayList<Email> emailArrayList) {
        this.emailArrayList = emailArrayList;
    }

    @Override
    public String toString() {
        return "ConatctData{" +
                "name='" + name + '\'' +
                ", thumb='" + thumb + '\'' +
                ", id='" + id + '\'' +
                ", phonenumber='" + phonenumber + '\'' +
                ", companyname='" + companyname + '\'' +
                ", alphabet='" + alphabet + '\'' +
                ", phoneNumberArrayList=" + phoneNumberArrayList +
                ", phoneNumber=" + phoneNumber +
                ", email=" + email +
                ", emailArrayList=" + emailArrayList +
                '}';
    }

    /**
     * Being an inner class, a serialized PhoneNumber also carries a reference to its enclosing
     * ConatctData, so the whole contact is written with it.
     */
    public class PhoneNumber implements Serializable
    {
        public String number;
        public String type;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Numbers match when they are equal after every space is removed, so "98 765 43210" equals
         * "9876543210". An empty number never matches anything, not even itself. Both numbers must
         * be non-null, or the calls below throw instead of returning false.
         */
        @Override
        public boolean equals(Object o) {

            if (o == null || !(o instanceof PhoneNumber) || this.getNumber().equals("")) {
                return false;
            }

            String code = ((PhoneNumber) o).getNumber().replace(" ","");

            if (this.getNumber().replace(" ","").equals(code)) {
                return true;
            }

            return false;
        }
    }

    public class Email implements Serializable
    {

        public String email;
        public String type;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Replaces phoneNumber with a new, empty PhoneNumber bound to this contact, the same way
     * createEmailObj does for email.
     */
    public void CreatePhoneObj(){
        phoneNumber = new PhoneNumber();
    }

    public Email email;
    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String companyname;
    public ArrayList<PhoneNumber> phoneNumberArrayList;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getAlphabet()
    {
        return alphabet;
    }

    public ArrayList<PhoneNumber> getPhoneNumberArrayList() {
        return phoneNumberArrayList;
    }

    public void setPhoneNumberArrayList(ArrayList<PhoneNumber> phoneNumberArrayList) {
        this.phoneNumberArrayList = phoneNumberArrayList;
    }



    public void setAlphabet(String alphabet)
    {
        this.alphabet = alphabet;
    }

    public PhoneNumber phoneNumber;

    /**
     * Contacts match by id with spaces removed. An empty id on this side never matches, and both
     * ids must be non-null for the comparison to return rather than throw.
     */
    @Override
    public boolean equals(Object o) {

        if (o == null || !(o instanceof ConatctData) || this.getId().equals("")) {
            return false;
        }

        String code = ((ConatctData) o).getId().replace(" ","");

        if (this.getId().replace(" ","").equals(code)) {
            return true;
        }

        return false;
    }
}
