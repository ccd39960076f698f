/*
 * Callback interface that receives an ObjectRequest through hereIsTheObjectRequest.
 */
package de.mellerel.netobjects.objectstore;

public interface ObjectRequestListener {
    public void hereIsTheObjectRequest(ObjectRequest objectRequest);
}
