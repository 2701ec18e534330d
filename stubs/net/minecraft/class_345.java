package net.minecraft;

/** Stand-in for Minecraft's ClientBossBar: a boss bar's name and progress (0 to 1). */
public class class_345 {
    public class_2561 name;
    public float percent;

    public class_345(class_2561 name, float percent) {
        this.name = name;
        this.percent = percent;
    }

    public class_2561 method_5414() {
        return name;
    }

    public float method_5412() {
        return percent;
    }
}
