/*
 * Describes a certificate problem seen in a proxy session: the session id, the violation type and
 * the domain. Type decodes the raw violation code passed to the constructor. Action pairs each
 * response, adding an exception or ignoring, with its own code. Each nested enum builds a
 * code-to-constant map in its static initializer.
 */
package com.torlanex.corelibs.proxy;

import java.util.HashMap;
import java.util.Map;

public class CertificateEvent {

    public enum Type {
        EV_CERT(0), UNKNOWN_CA(1);

        private final int code;

        Type(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        private static Map<Integer, Type> lookup = new HashMap<Integer, Type>();

        static {
            for (Type violation : Type.values()) {
                lookup.put(violation.getCode(), violation);
            }
        }

        /**
         * Returns null for codes that have no constant, such as 2, so the event's type field can
         * end up null.
         */
        public static Type getByCode(int code) {
            return lookup.get(code);
        }
    }

    public enum Action {
        ADD_EXCEPTION(0), IGNORE(1);

        private final int code;

        Action(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        private static Map<Integer, Action> lookup = new HashMap<Integer, Action>();

        static {
            for (Action action : Action.values()) {
                lookup.put(action.getCode(), action);
            }
        }

        /**
         * As with Type.getByCode, an unknown code yields null rather than an exception.
         */
        public static Action getByCode(int code) {
            return lookup.get(code);
        }
    }

    /**
     * Id of proxy session
     */
    public long sessionId;
    /**
     * Certificate violation type
     */
    public Type type;
    /**
     * Domain name
     */
    public String domain;

    CertificateEvent(long sessionId, int certViolationType, String domain) {
        this.sessionId = sessionId;
        this.type = Type.getByCode(certViolationType);
        this.domain = domain;
    }
}
