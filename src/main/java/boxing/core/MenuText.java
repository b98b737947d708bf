/*
 * Holds the fixed menu, help and credit strings as interface constants, which are implicitly
 * public static final. Every array is built once, when the interface is initialized. This includes
 * the credit lines, which take the version from AppUtil at that moment.
 */
package boxing.core;

import app.AppUtil;

public interface MenuText {
  static String pressOkLabel = "Press Ok";
  /**
   * Filled by buildCreditLines during interface initialization, so a later change to the version
   * is not reflected.
   */
  static String[] creditLines = buildCreditLines();
  static String[] menuItems = {"Play", "High Scores", "Help", "Options", "About", "Exit"};

  /**
   * The numbered lines pair keys 1 to 6 with moves, and each combo lists those key numbers in
   * order.
   */
  static String[] helpLines = {"How to play:",
                               "1 - jab",
                               "2 - hook",
                               "3 - uppercut",
                               "4 - move left",
                               "5 - block",
                               "6 - move right",
                               " ",
                               "Combo 1:",
                               "     2, 3",
                               "Combo 2:",
                               "     2, 1, 2",
                               "Combo 3:",
                               "     1, 1, 3",
                               "Combo 4:",
                               "     1, 2, 2, 3",
                               "Combo 5:",
                               "     3, 1, 2, 1, 3",
                               "OK - Pause",
                               "  ",
                               "HELP:",
                               "Support@",
                               "acme-studio",
                               ".example"};

  /**
   * Back comes last, after the opponents.
   */
  static String[] levelMenuItems = {"Train", "Apollo Creed",
                                    "Clubber Lang",
                                    "Ivan Drago",
                                    "Back"};

  static String[] exitMenuItems = {"Confirm Exit", "Back"};

  /**
   * Implicitly public; each call returns a new array.
   */
  static String[] buildCreditLines() {
    String[] credits = {"Rocky Boxing",
                        new StringBuffer().append("v")
                        .append(AppUtil.getVersion())
                        .toString(),
                        "Copyright 2005,",
                        "Acme Studio",
                        "acme-studio.example",
                        " ",
                        "Rocky",
                        "(TM) & \u00A9",
                        "1976-2005",
                        "Metro-Goldwyn",
                        "-Mayer",
                        "Studios Inc",
                        "All Rights",
                        "Reserved."};

    return credits;
  }
}
