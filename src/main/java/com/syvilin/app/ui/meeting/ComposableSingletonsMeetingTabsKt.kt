/*
 * Holds one prebuilt composable lambda per field, so UI code can pass the same lambda object on
 * every composition instead of creating a new one each time. Each field calls
 * composableLambdaInstance with three arguments: an integer key, false for the tracked flag, and a
 * singleton body object. The bodies come from holder classes named after AgendaCardKt and
 * MeetingTabsKt. The object builds all sixty-five instances in declaration order on first access,
 * and after that the fields are only read. Because of JvmField, callers read each field directly
 * as a static member, with no getter in between.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.internal.composableLambdaInstance

/** Shared, untracked composable lambda instances. */
object `ComposableSingletons$MeetingTabsKt` {
    /**
     * The first argument is the key that identifies this lambda's group to the Compose runtime.
     * Each field in this object uses a different key, so a new field should take a key not already
     * used here rather than copying a neighbour's.
     */
    @JvmField
    val lambda_1 = composableLambdaInstance(
        -1568885906,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$9`
    )
    /**
     * The false argument creates the instance untracked. Each body is a shared INSTANCE rather
     * than a closure built per call, so it carries no captured values that could differ between
     * calls. Every field in this object passes false.
     */
    @JvmField
    val lambda_2 = composableLambdaInstance(
        -260491209,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$19`
    )
    /**
     * lambda_3 wraps INSTANCE$25 of the AgendaCardKt lambda_4$1 holder. That is out of sequence
     * with its neighbours, which take $9 and $19 from the same holder.
     */
    @JvmField
    val lambda_3 = composableLambdaInstance(
        1624308986,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$25`
    )
    /**
     * lambda_4 takes the unsuffixed INSTANCE of the MeetingTabsKt lambda_4$1 holder. Other fields
     * draw that holder's INSTANCE$1 through INSTANCE$14, scattered among lambda_6 to lambda_9,
     * lambda_37, lambda_42 to lambda_44, lambda_50 to lambda_54 and lambda_61.
     */
    @JvmField
    val lambda_4 = composableLambdaInstance(
        -152978821,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.INSTANCE
    )
    /**
     * lambda_5 wraps INSTANCE$25 of the AgendaCardKt lambda_1$1 holder, while lambda_3 wraps
     * INSTANCE$25 of the lambda_4$1 holder. The suffix alone does not pick a body: the holder
     * class and the suffix together do.
     */
    @JvmField
    val lambda_5 = composableLambdaInstance(
        -126073548,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$25`
    )
    /**
     * lambda_6 to lambda_9 take INSTANCE$10, $12, $13 and $14 of the MeetingTabsKt lambda_4$1
     * holder. INSTANCE$11 is skipped here and appears later in lambda_61.
     */
    @JvmField
    val lambda_6 = composableLambdaInstance(
        -119644753,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$10`
    )
    @JvmField
    val lambda_7 = composableLambdaInstance(
        516518128,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$12`
    )
    @JvmField
    val lambda_8 = composableLambdaInstance(
        -940931429,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$13`
    )
    @JvmField
    val lambda_9 = composableLambdaInstance(
        -1703016301,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$14`
    )
    /**
     * From lambda_10 through lambda_18, the suffix matches the field number, running from
     * INSTANCE$10 to $18 of the AgendaCardKt lambda_4$1 holder. That match holds only for this run
     * and cannot be relied on elsewhere in the object.
     */
    @JvmField
    val lambda_10 = composableLambdaInstance(
        1152479216,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$10`
    )
    @JvmField
    val lambda_11 = composableLambdaInstance(
        -1260599784,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$11`
    )
    @JvmField
    val lambda_12 = composableLambdaInstance(
        -1773118155,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$12`
    )
    @JvmField
    val lambda_13 = composableLambdaInstance(
        -1472787967,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$13`
    )
    @JvmField
    val lambda_14 = composableLambdaInstance(
        -81703458,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$14`
    )
    @JvmField
    val lambda_15 = composableLambdaInstance(
        -178369120,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$15`
    )
    @JvmField
    val lambda_16 = composableLambdaInstance(
        1212715389,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$16`
    )
    @JvmField
    val lambda_17 = composableLambdaInstance(
        1034057327,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$17`
    )
    @JvmField
    val lambda_18 = composableLambdaInstance(
        1784361164,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$18`
    )
    /**
     * lambda_19 switches to the AgendaCardKt lambda_1$1 holder at INSTANCE$7. lambda_21 through
     * lambda_25 continue that holder from $8 to $12, with lambda_20 returning briefly to the
     * lambda_4$1 holder at $20.
     */
    @JvmField
    val lambda_19 = composableLambdaInstance(
        -853496296,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$7`
    )
    @JvmField
    val lambda_20 = composableLambdaInstance(
        -255160648,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$20`
    )
    @JvmField
    val lambda_21 = composableLambdaInstance(
        -833222607,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$8`
    )
    @JvmField
    val lambda_22 = composableLambdaInstance(
        -1695635942,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$9`
    )
    @JvmField
    val lambda_23 = composableLambdaInstance(
        1141206902,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$10`
    )
    @JvmField
    val lambda_24 = composableLambdaInstance(
        -824814343,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$11`
    )
    @JvmField
    val lambda_25 = composableLambdaInstance(
        46007256,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$12`
    )
    /**
     * lambda_26 through lambda_29 resume the AgendaCardKt lambda_4$1 holder at INSTANCE$21 to $24.
     * lambda_30 then jumps to $26 because $25 is already held by lambda_3.
     */
    @JvmField
    val lambda_26 = composableLambdaInstance(
        -1073206895,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$21`
    )
    @JvmField
    val lambda_27 = composableLambdaInstance(
        2126143198,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$22`
    )
    @JvmField
    val lambda_28 = composableLambdaInstance(
        -883761569,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$23`
    )
    @JvmField
    val lambda_29 = composableLambdaInstance(
        377856826,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$24`
    )
    @JvmField
    val lambda_30 = composableLambdaInstance(
        1005171811,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$26`
    )
    @JvmField
    val lambda_31 = composableLambdaInstance(
        589844994,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$27`
    )
    @JvmField
    val lambda_32 = composableLambdaInstance(
        -792046706,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$28`
    )
    /**
     * lambda_33 to lambda_35 continue the AgendaCardKt lambda_1$1 holder at INSTANCE$13 to $15.
     * Its sequence carries on through lambda_38 to lambda_41 and lambda_45 to lambda_49, ending at
     * $29 in lambda_58.
     */
    @JvmField
    val lambda_33 = composableLambdaInstance(
        -1076624773,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$13`
    )
    @JvmField
    val lambda_34 = composableLambdaInstance(
        1849881913,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$14`
    )
    @JvmField
    val lambda_35 = composableLambdaInstance(
        2105567659,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$15`
    )
    /**
     * lambda_36 takes INSTANCE$29, the highest suffix this object uses from the AgendaCardKt
     * lambda_4$1 holder.
     */
    @JvmField
    val lambda_36 = composableLambdaInstance(
        841953379,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_4$1`.`INSTANCE$29`
    )
    @JvmField
    val lambda_37 = composableLambdaInstance(
        -1197510108,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$1`
    )
    @JvmField
    val lambda_38 = composableLambdaInstance(
        1191957244,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$16`
    )
    @JvmField
    val lambda_39 = composableLambdaInstance(
        -878040923,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$17`
    )
    @JvmField
    val lambda_40 = composableLambdaInstance(
        -1347687042,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$18`
    )
    @JvmField
    val lambda_41 = composableLambdaInstance(
        -1278039168,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$19`
    )
    /**
     * lambda_42 to lambda_44 take INSTANCE$2 to $4 of the MeetingTabsKt lambda_4$1 holder,
     * following lambda_37's $1. lambda_50 to lambda_54 then continue from $5 to $9.
     */
    @JvmField
    val lambda_42 = composableLambdaInstance(
        -363957499,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$2`
    )
    @JvmField
    val lambda_43 = composableLambdaInstance(
        -1958991722,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$3`
    )
    @JvmField
    val lambda_44 = composableLambdaInstance(
        -787783051,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$4`
    )
    @JvmField
    val lambda_45 = composableLambdaInstance(
        1166825551,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$20`
    )
    @JvmField
    val lambda_46 = composableLambdaInstance(
        915680745,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$21`
    )
    @JvmField
    val lambda_47 = composableLambdaInstance(
        1669120274,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$22`
    )
    @JvmField
    val lambda_48 = composableLambdaInstance(
        1270555889,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$23`
    )
    @JvmField
    val lambda_49 = composableLambdaInstance(
        -1404121757,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$24`
    )
    @JvmField
    val lambda_50 = composableLambdaInstance(
        -1856460037,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$5`
    )
    @JvmField
    val lambda_51 = composableLambdaInstance(
        1892043512,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$6`
    )
    @JvmField
    val lambda_52 = composableLambdaInstance(
        -233035308,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$7`
    )
    @JvmField
    val lambda_53 = composableLambdaInstance(
        -362253933,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$8`
    )
    @JvmField
    val lambda_54 = composableLambdaInstance(
        -1968705380,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$9`
    )
    @JvmField
    val lambda_55 = composableLambdaInstance(
        1753339098,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$26`
    )
    @JvmField
    val lambda_56 = composableLambdaInstance(
        -2143346142,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$27`
    )
    @JvmField
    val lambda_57 = composableLambdaInstance(
        -1677842345,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$28`
    )
    @JvmField
    val lambda_58 = composableLambdaInstance(
        1698015394,
        false,
        `ComposableSingletons$AgendaCardKt$lambda_1$1`.`INSTANCE$29`
    )
    /**
     * lambda_59 is the first field to use the MeetingTabsKt lambda_59$1 holder, taking its
     * unsuffixed INSTANCE. lambda_60 and lambda_62 to lambda_65 take $1 through $5 of the same
     * holder.
     */
    @JvmField
    val lambda_59 = composableLambdaInstance(
        134977984,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_59$1`.INSTANCE
    )
    @JvmField
    val lambda_60 = composableLambdaInstance(
        1241678569,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_59$1`.`INSTANCE$1`
    )
    /**
     * lambda_61 sits among the lambda_59$1 fields but wraps INSTANCE$11 of the MeetingTabsKt
     * lambda_4$1 holder. That is the one suffix of that holder not taken by lambda_6 to lambda_9.
     */
    @JvmField
    val lambda_61 = composableLambdaInstance(
        -1840387619,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_4$1`.`INSTANCE$11`
    )
    @JvmField
    val lambda_62 = composableLambdaInstance(
        -1503581901,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_59$1`.`INSTANCE$2`
    )
    @JvmField
    val lambda_63 = composableLambdaInstance(
        744405340,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_59$1`.`INSTANCE$3`
    )
    @JvmField
    val lambda_64 = composableLambdaInstance(
        -1757229314,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_59$1`.`INSTANCE$4`
    )
    /**
     * lambda_65 is the last field, so all sixty-five instances exist once initialization reaches
     * this point. Any field added later is built after it on first access.
     */
    @JvmField
    val lambda_65 = composableLambdaInstance(
        -1323865461,
        false,
        `ComposableSingletons$MeetingTabsKt$lambda_59$1`.`INSTANCE$5`
    )
}
