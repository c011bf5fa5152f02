/*
 * Describes what can be done about a logged filtering event: a list of rule templates backed by
 * native handles, the option flags that are allowed, required and suggested for them, and whether
 * the action blocks or unblocks. Instances come from native factory methods that take a request
 * event and, optionally, a rule string, a cookie event or an HTML-removal event. The constructor
 * turns the three int bitmasks it receives into EnumSets. Callers pick options, call
 * generateRuleWithOptions on a template to get rule text from native code, and then close the
 * action, which frees every template's native pointer and empties the list.
 */
package com.torlanex.corelibs.proxy;

import java.util.EnumSet;
import java.util.List;

public class FilteringLogAction implements AutoCloseable {

    public enum Code {
        BLOCK,
        UNBLOCK,
    }

    public static class RuleTemplate {

        public enum Option {
            ALL_DOMAINS(0x1),
            IMPORTANT(0x2),
            THIRDPARTY(0x4),
            APPNAME(0x8),
            REMOVEPARAM(0x10);

            final int value;

            Option(int v) {
                value = v;
            }

            /**
             * Decodes a bitmask by testing each constant's bit. For example, 0x6 gives IMPORTANT
             * and THIRDPARTY, and 0 gives an empty set. Bits that match no constant, such as 0x20,
             * are dropped silently.
             */
            static EnumSet<Option> fromValues(int v) {
                EnumSet<Option> ret = EnumSet.noneOf(Option.class);
                for (Option item : Option.values()) {
                    if ((item.value & v) != 0) {
                        ret.add(item);
                    }
                }
                return ret;
            }
        }

        /**
         * Not final, because destroy sets it to 0 once the native memory is freed.
         */
        private long nativePtr;
        private final String string;
        private final RequestProcessedEvent event;

        private RuleTemplate(long nativePtr, String string, RequestProcessedEvent event) {
            this.nativePtr = nativePtr;
            this.string = string;
            this.event = event;
        }

        @Override
        public String toString() {
            return string;
        }

        /**
         * Frees the native handle and then sets it to 0, so the object no longer holds the freed
         * address. close is the only caller shown.
         */
        void destroy() {
            free(nativePtr);
            nativePtr = 0;
        }

        /**
         * ORs the chosen options into one mask before the native call. For example, {IMPORTANT,
         * THIRDPARTY} becomes 0x2 | 0x4 = 6, and an empty set becomes 0. The event stored with
         * this template goes along with the mask.
         */
        public String generateRuleWithOptions(EnumSet<Option> options) {
            int v = 0;

            for (Option opt : options) {
                v |= opt.value;
            }

            return generateRuleFromTemplate0(nativePtr, event, v);
        }

        private static native void free(long nativePtr);
    }

    private final List<RuleTemplate> templates;
    private final EnumSet<RuleTemplate.Option> allowedOptions;
    private final EnumSet<RuleTemplate.Option> requiredOptions;
    private final EnumSet<RuleTemplate.Option> suggestedOptions;
    private final Code code;

    public FilteringLogAction(List<RuleTemplate> templates, int allowedOptions, int requiredOptions, int suggestedOptions, Code code) {
        this.templates = templates;
        this.allowedOptions = RuleTemplate.Option.fromValues(allowedOptions);
        this.requiredOptions = RuleTemplate.Option.fromValues(requiredOptions);
        this.suggestedOptions = RuleTemplate.Option.fromValues(suggestedOptions);
        this.code = code;
    }

    public List<RuleTemplate> getTemplates() {
        return templates;
    }

    /**
     * Returns a copy, so callers can edit the result without changing what this action reports.
     * The same holds for the two getters below.
     */
    public EnumSet<RuleTemplate.Option> getAllowedOptions() {
        return EnumSet.copyOf(allowedOptions);
    }

    public EnumSet<RuleTemplate.Option> getRequiredOptions() {
        return EnumSet.copyOf(requiredOptions);
    }

    public EnumSet<RuleTemplate.Option> getSuggestedOptions() {
        return EnumSet.copyOf(suggestedOptions);
    }

    public Code getCode() {
        return code;
    }

    /**
     * Equivalent to calling actionFromEventAndRule with a null rule.
     */
    public static FilteringLogAction actionFromEvent(RequestProcessedEvent event) {
        return actionFromEventAndRule(event, null);
    }

    public static native FilteringLogAction actionFromEventAndRule(RequestProcessedEvent event, String rule);

    public static native FilteringLogAction actionFromCookieEvent(CookieModifiedEvent cookieEvent, RequestProcessedEvent event);

    public static native FilteringLogAction actionFromHtmlEvent(HtmlElementRemovedEvent htmlEvent, RequestProcessedEvent event);

    private static native String generateRuleFromTemplate0(long nativePtr, RequestProcessedEvent event, int options);

    /**
     * Requires the list given to the constructor to support clear, or close throws after the
     * templates are freed. Once close has run, getTemplates returns an empty list.
     */
    @Override
    public void close() throws Exception {
        for (RuleTemplate t : templates) {
            t.destroy();
        }

        templates.clear();
    }
}
