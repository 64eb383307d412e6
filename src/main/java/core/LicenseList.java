package core;

import app.core.LicenseItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The third-party libraries the SDK ships with and their licences, in the order the licenses
 * screen lists them.
 */
public class LicenseList {
    /**
     * Appended to every entry, so changing it changes each library's displayed text.
     */
    private static final String APACHE_2 = "Licensed under the Apache License, Version 2.0 (the \"License\");\n"
            + "you may not use this file except in compliance with the License.\n"
            + "You may obtain a copy of the License at\n\n"
            + "   http://www.apache.org/licenses/LICENSE-2.0\n\n"
            + "Unless required by applicable law or agreed to in writing, software\n"
            + "distributed under the License is distributed on an \"AS IS\" BASIS,\n"
            + "WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.\n"
            + "See the License for the specific language governing permissions and\n"
            + "limitations under the License.";

    /**
     * Wrapped unmodifiable, so add, remove and set throw UnsupportedOperationException for every
     * caller. To list another library, add a LicenseItem here in the position it should appear.
     */
    public static final List<LicenseItem> licenses = Collections.unmodifiableList(Arrays.asList(
            new LicenseItem("Android Jetpack (AndroidX)", "Copyright (C) The Android Open Source Project\n\n" + APACHE_2),
            new LicenseItem("ExoPlayer", "Copyright (C) The Android Open Source Project\n\n" + APACHE_2),
            new LicenseItem("Gson", "Copyright 2008 Google Inc.\n\n" + APACHE_2),
            new LicenseItem("Volley", "Copyright (C) 2011 The Android Open Source Project\n\n" + APACHE_2),
            new LicenseItem("Retrofit", "Copyright 2013 Square, Inc.\n\n" + APACHE_2),
            new LicenseItem("Picasso", "Copyright 2013 Square, Inc.\n\n" + APACHE_2),
            new LicenseItem("Lottie for Android", "Copyright 2018 Airbnb, Inc.\n\n" + APACHE_2),
            new LicenseItem("CircleImageView", "Copyright 2014 - 2020 Henning Dodenhof\n\n" + APACHE_2),
            new LicenseItem("WheelPicker", "Copyright 2015-2017 AigeStudio\n\n" + APACHE_2),
            new LicenseItem("SunriseSunsetCalculator", "Copyright 2008-2009 Mike Reedell / LuckyCatLabs\n\n" + APACHE_2)));
}
