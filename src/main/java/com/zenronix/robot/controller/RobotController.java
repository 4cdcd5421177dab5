/*
 * REST controller with a single GET endpoint at the root path that always returns a fixed greeting
 * text.
 */
package com.zenronix.robot.controller;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class RobotController {

    @RequestMapping(value = "/",method = RequestMethod.GET)
    public String test(){
        return "Hello Word！";
    }

}
