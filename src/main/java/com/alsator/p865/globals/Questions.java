package com.alsator.p865.globals;

/**
 * Kinds of profile questions and of their answers.
 */
public class Questions {
    public enum selectTypes {
        Single,
        Multi
    }

    public enum dateTimeTypes {
        Date,
        DateTime
    }

    public enum inputTypes {
        Single,
        Multi
    }

    public enum keyboardTypes {
        Default,
        Numbers,
        Mail,
        Phone
    }
}
