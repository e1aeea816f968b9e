// Small replacement for the unserved library br.com.tcsistemas:common (BusinessException), written for this project.
package br.com.tcsistemas.common.exception;

/** A rule broken by the user's input; the message is meant to be shown. */
public class BusinessException extends Exception {

    public BusinessException(String message) {
        super(message);
    }
}
