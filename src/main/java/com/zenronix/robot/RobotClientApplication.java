package com.zenronix.robot;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 启动类
 *
 */
@SpringBootApplication
public class RobotClientApplication {

    /**
     * Component scanning starts from this package, so beans under com.zenronix.robot are registered.
     */
    public static void main(String[] args) {
        SpringApplication.run(RobotClientApplication.class, args);
    }
}
