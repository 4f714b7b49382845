/*
 * A list of contacts that is also a Comparator over its own element type: contacts order by
 * priority, numerically when both priorities parse as integers, otherwise as strings, and a null
 * contact or null priority goes last.
 */
package com.pelratia.data;

import com.pelratia.common.AppConstants;
import com.pelratia.util.MyLogger;

import java.util.ArrayList;
import java.util.Comparator;

public class ContactList extends ArrayList<Contact> implements Comparator<Contact> {

    private static final long serialVersionUID = 1L;

    @Override
    public Contact get(int index) {
        Contact contact = null;
        // An out-of-range index, negative or past the end, yields null instead of throwing, so
        // callers must check the result.
        if(index >= 0){
            try{
                 if(index < super.size()){
                    contact = super.get(index) ;
                }
            } catch (IndexOutOfBoundsException ioobexp) {
                MyLogger.e(AppConstants.TAG, ioobexp.getMessage());
            }
        }
        return contact;
    }

    @Override
    public int compare(Contact lhs, Contact rhs) {
        if(lhs != null && rhs != null){
            try{
                // Numeric order puts "2" before "10", which string order would reverse; a null or
                // non-numeric priority throws here and falls through to the checks below.
                Integer left = Integer.valueOf(lhs.getPriority());
                Integer right = Integer.valueOf(rhs.getPriority());
                return left.compareTo(right);
            }catch(NumberFormatException nfe){
                MyLogger.e(AppConstants.TAG, nfe.getMessage());
            }
        }
        boolean leftMissing = lhs == null || lhs.getPriority() == null;
        boolean rightMissing = rhs == null || rhs.getPriority() == null;
        if(leftMissing || rightMissing){
            // A null contact or priority sorts after every other.
            return Boolean.compare(leftMissing, rightMissing);
        }
        return lhs.getPriority().compareTo(rhs.getPriority());
    }
}
